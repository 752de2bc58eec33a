/*
 * Holds per-application status records: an ID fixed at construction, a messenger that can be
 * replaced at any time, and a growing list of profile names the application has used.
 */
package com.samsung.android.wms.service.connectionmanager;

import android.os.Messenger;

import java.util.ArrayList;

public class ApplicationStatus {

    public static class ApplicationStatusData {
        private String mID = "";
        private Messenger mMessenger = null;
        /**
         * The getter hands back this same list, so changes a caller makes to it show up here;
         * adding a profile twice stores it twice.
         */
        private final ArrayList<String> mUsedProfileList = new ArrayList<String>();

        ApplicationStatusData(String id) {
            this.mID = id;
        }

        public void setMessenger(Messenger messenger) {
            mMessenger = messenger;
        }

        public void addUsedProfile(String profile) {
            mUsedProfileList.add(profile);
        }

        public String getID() {
            return mID;
        }

        public Messenger getMessenger() {
            return mMessenger;
        }

        public ArrayList<String> getUsedProfileList() {
            return mUsedProfileList;
        }

    }
}
