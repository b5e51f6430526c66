// Stand-in for the platform's attachment service interface.
package kd.bos.mservice.attachment;

import java.util.List;

public interface IAttachmentService {

    void writeBillFileMapping(List<AttachmentInfo> attachmentInfos);
}
