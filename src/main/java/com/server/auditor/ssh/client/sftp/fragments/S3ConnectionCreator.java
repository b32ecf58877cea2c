/*
 * Rebuilds SftpFragment.S3Connection objects from a Parcel through its Parcel constructor, and
 * allocates typed arrays for Android's Parcelable machinery.
 */
package com.server.auditor.ssh.client.sftp.fragments;

import android.os.Parcel;
import android.os.Parcelable;

final class S3ConnectionCreator implements Parcelable.Creator<SftpFragment.S3Connection> {
   @Override
   public SftpFragment.S3Connection createFromParcel(Parcel in) {
      return new SftpFragment.S3Connection(in);
   }

   @Override
   public SftpFragment.S3Connection[] newArray(int size) {
      return new SftpFragment.S3Connection[size];
   }
}
