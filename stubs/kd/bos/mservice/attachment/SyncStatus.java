// Stand-in for the platform's attachment sync states.
package kd.bos.mservice.attachment;

public enum SyncStatus {
    Success
}
