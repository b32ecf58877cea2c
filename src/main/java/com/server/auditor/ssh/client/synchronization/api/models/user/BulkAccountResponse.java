/*
 * Gson target for the account profile answer, split into three static nested blocks that Gson can
 * build without an outer instance. All fields are private with getters only, so the data is
 * read-only once parsed. Any block the answer leaves out is null, so callers must check
 * getAccount, getSubscription and getTeam before reading from them.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The account profile in one answer: account, subscription and team.
 */
public class BulkAccountResponse {

    @Expose
    @SerializedName("account")
    private Account mAccount;

    @Expose
    @SerializedName("subscription")
    private Subscription mSubscription;

    @Expose
    @SerializedName("team")
    private Team mTeam;

    public Account getAccount() {
        return mAccount;
    }

    public Subscription getSubscription() {
        return mSubscription;
    }

    public Team getTeam() {
        return mTeam;
    }

    public static class Account {
        /**
         * Boxed, so a missing user_id stays null; unboxing it without a check throws.
         */
        @Expose
        @SerializedName("user_id")
        private Long mUserId;

        /**
         * The boolean flags are primitives, so a key missing from the answer reads as false.
         */
        @Expose
        @SerializedName("email_confirmed")
        private boolean mEmailConfirmed;

        @Expose
        @SerializedName("two_factor_auth")
        private boolean mTwoFactorAuth;

        @Expose
        @SerializedName("plan_type")
        private String mPlanType;

        @Expose
        @SerializedName("user_type")
        private String mUserType;

        @Expose
        @SerializedName("pro_mode")
        private boolean mProMode;

        /**
         * Account and Subscription each carry their own "now" string; nothing here compares or
         * parses the two.
         */
        @Expose
        @SerializedName("now")
        private String mNow;

        @Expose
        @SerializedName("current_period")
        private Period mCurrentPeriod;

        public Long getUserId() {
            return mUserId;
        }

        public boolean isEmailConfirmed() {
            return mEmailConfirmed;
        }

        public boolean getTwoFactorAuth() {
            return mTwoFactorAuth;
        }

        public String getPlanType() {
            return mPlanType;
        }

        public String getUserType() {
            return mUserType;
        }

        public boolean getProMode() {
            return mProMode;
        }

        public String getNow() {
            return mNow;
        }

        public Period getCurrentPeriod() {
            return mCurrentPeriod;
        }
    }

    /**
     * Holds the account's current period as its from and until strings; getCurrentPeriod returns
     * null when the key is absent.
     */
    public static class Period {
        @Expose
        @SerializedName("from")
        private String mFrom;

        @Expose
        @SerializedName("until")
        private String mUntil;

        public String getFrom() {
            return mFrom;
        }

        public String getUntil() {
            return mUntil;
        }
    }

    public static class Subscription {
        @Expose
        @SerializedName("now")
        private String mNow;

        public String getNow() {
            return mNow;
        }
    }

    /**
     * Team is null when the answer gives the account no team.
     */
    public static class Team {
        @Expose
        @SerializedName("name")
        private String mName;

        @Expose
        @SerializedName("owner")
        private String mOwner;

        public String getName() {
            return mName;
        }

        public String getOwner() {
            return mOwner;
        }
    }
}
