/*
 * Bundles the ordered list of jump hosts with the id of the ssh config that uses them. It turns
 * the list into a one-line header for display. The whole object is carried as a Parcel, and each
 * Host is written with Host's own parcel format.
 */
package com.server.auditor.ssh.client.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The jump hosts an ssh config connects through, in order, and the config they belong to.
 */
public class ChainingHost implements Parcelable {

    public static final Creator<ChainingHost> CREATOR = new ChainingHostCreator();

    private Long mSshConfigId;
    /**
     * Starts empty so that getHeader and writeToParcel have a list to work on for an object built
     * with no arguments.
     */
    private ArrayList<Host> mHostList = new ArrayList<>();

    public ChainingHost() {
    }

    /**
     * Copies the given list, so later changes to the caller's list do not reach this object. A
     * null list throws NullPointerException from the ArrayList constructor.
     */
    public ChainingHost(Long sshConfigId, List<Host> hostList) {
        mSshConfigId = sshConfigId;
        mHostList = new ArrayList<>(hostList);
    }

    protected ChainingHost(Parcel in) {
        mSshConfigId = (Long) in.readValue(Long.class.getClassLoader());
        // Comes back null if null was written, which is why getHeader checks for null.
        mHostList = in.createTypedArrayList(Host.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mSshConfigId);
        dest.writeTypedList(mHostList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Long getSshConfigId() {
        return mSshConfigId;
    }

    public void setSshConfigId(Long sshConfigId) {
        mSshConfigId = sshConfigId;
    }

    /**
     * Returns the live list, so edits through it change this object.
     */
    public ArrayList<Host> getHostList() {
        return mHostList;
    }

    /**
     * Copies the list, as the constructor does.
     */
    public void setHostList(List<Host> hostList) {
        mHostList = new ArrayList<>(hostList);
    }

    /**
     * The jump hosts' titles, or their addresses, joined by arrows.
     */
    public String getHeader() {
        // For aliases "a" and "b" the header is "a → b". An empty or null list gives "". A host
        // with an empty alias shows its address instead.
        StringBuilder header = new StringBuilder();
        if (mHostList != null) {
            for (Host host : mHostList) {
                if (header.length() > 0) {
                    header.append(" \u2192 ");
                }
                header.append(android.text.TextUtils.isEmpty(host.getAlias()) ? host.getHost() : host.getAlias());
            }
        }
        return header.toString();
    }
}
