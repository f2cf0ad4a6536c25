// Stand-in for the platform's attachment service interface.
package kd.bos.mservice.attachment;

public interface IAttachmentService {

    /** Whether downloads of anonymous attachments are permission-checked. */
    boolean checkFilePermission();
}
