package com.drarivik.kbackup.net;

import com.drarivik.kbackup.aidl.Picture;

final class PictureEntry
{
    public int index;

    public String path;

    public Picture picture;

    public PictureTransferListener task;

    final PictureRestoreTransfer transfer;

    private PictureEntry(PictureRestoreTransfer transfer)
    {
        this.transfer = transfer;
    }

    // The byte argument only tells this overload apart from the private one.
    PictureEntry(PictureRestoreTransfer transfer, byte unused)
    {
        this(transfer);
    }
}
