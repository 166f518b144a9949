/*
 * Wraps one AttachmentAdapter in a Runnable whose run calls its notifyDataSetChanged, so the
 * refresh can be passed anywhere a Runnable is accepted. The constructor is private, so instances
 * come only from create.
 */
package com.elviro.annetconsultation.adapter;

final class NotifyDataSetChangedTask implements Runnable{
    private final AttachmentAdapter attachmentAdapter;

    private NotifyDataSetChangedTask(AttachmentAdapter attachmentAdapter){
        this.attachmentAdapter = attachmentAdapter;
    }

    static Runnable create(AttachmentAdapter attachmentAdapter){
        return new NotifyDataSetChangedTask(attachmentAdapter);
    }

    @Override
    public void run() {
        attachmentAdapter.notifyDataSetChanged();
    }
}
