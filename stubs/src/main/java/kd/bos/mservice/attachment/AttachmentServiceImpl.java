// Stand-in for the platform's attachment service: the permission-check switch is the system property
// "attachment.checkFilePermission" (checked unless set to false).
package kd.bos.mservice.attachment;

public class AttachmentServiceImpl implements IAttachmentService {

    @Override
    public boolean checkFilePermission() {
        return Boolean.parseBoolean(System.getProperty("attachment.checkFilePermission", "true"));
    }
}
