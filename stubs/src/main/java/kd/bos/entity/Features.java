// Stand-in for the platform's field features: bit flags telling what a field takes part in (import, export, ...).
package kd.bos.entity;

public class Features {
    public static final int IMPORTABLE = 1;
    public static final int EXPORTABLE = 2;
    public static final int COPYABLE = 4;
    public static final int ALL = IMPORTABLE | EXPORTABLE | COPYABLE;

    private int value;

    public Features() {
    }

    public Features(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    private void flag(int bit, boolean on) {
        value = on ? value | bit : value & ~bit;
    }

    public boolean isImportable() {
        return (value & IMPORTABLE) != 0;
    }

    public void setImportable(boolean importable) {
        flag(IMPORTABLE, importable);
    }

    public boolean isExportable() {
        return (value & EXPORTABLE) != 0;
    }

    public void setExportable(boolean exportable) {
        flag(EXPORTABLE, exportable);
    }
}
