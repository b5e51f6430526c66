// Stand-in for the platform's attachment service: keeps the file mappings it is given (download URL -> form and app) in memory.
package kd.bos.mvc.attachment;

import java.util.ArrayList;
import java.util.List;

import kd.bos.mservice.attachment.AttachmentInfo;
import kd.bos.mservice.attachment.IAttachmentService;

public class AttachmentServiceImpl implements IAttachmentService {

    private static final List<AttachmentInfo> MAPPINGS = new ArrayList<>();

    public void writeBillFileMapping(List<AttachmentInfo> attachmentInfos) {
        for (AttachmentInfo info : attachmentInfos) {
            if (info.isWriteMapping()) {
                MAPPINGS.add(info);
            }
        }
    }

    /** The mappings kept, as a scenario step shows them. */
    public static List<AttachmentInfo> getMappings() {
        return MAPPINGS;
    }
}
