// Stand-in for the platform's BeforeF7SelectListener: called before an F7 selection list opens.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
