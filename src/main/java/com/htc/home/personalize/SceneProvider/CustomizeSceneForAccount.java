/*
 * Records which kinds of signed-in accounts exist (social, mail, notes) and uses them to decide
 * whether a component with a show or hide condition is displayed. userSignInAnyAccount must run
 * first, because shouldShow reads only the flags it sets.
 */
package com.htc.home.personalize.SceneProvider;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class CustomizeSceneForAccount {
    private static final String SOCIAL_FLICKR = "com.htc.socialnetwork.flickr";
    private static final String SOCIAL_FACEBOOK = "com.htc.socialnetwork.facebook";
    private static final String SOCIAL_HTC_TWITTER = "com.htc.htctwitter";
    private static final String SOCIAL_PLURK = "com.htc.socialnetwork.plurk";
    private static final String SOCIAL_TWITTER = "com.htc.twitter";
    private static final String MAIL = "com.htc.android.mail";
    private static final String MAIL_EAS = "com.htc.android.mail.eas";
    private static final String NOTES = "com.htc.notes.account";
    private static final String SOCIAL_ACCOUNT = "social";
    private static final String MAIL_ACCOUNT = "mail";
    private static final String NOTES_ACCOUNT = "notes";

    /**
     * Each flag starts false and is only ever set to true, so calling the scan again adds accounts
     * to the flags but never clears one.
     */
    private boolean mHasSocialAccount = false;
    private boolean mHasMailAccount = false;
    private boolean mHasNotesAccount = false;

    /**
     * Each account type is checked against every group independently, so a single scan can set
     * several flags.
     */
    public void userSignInAnyAccount(Context c) {
        AccountManager accountManager = AccountManager.get(c);
        Account[] accounts = accountManager.getAccounts();
        if (accounts != null) {
            for (Account account : accounts) {
                if (SOCIAL_FACEBOOK.equals(account.type) || 
                    SOCIAL_FLICKR.equals(account.type) ||
                    SOCIAL_HTC_TWITTER.equals(account.type) || 
                    SOCIAL_PLURK.equals(account.type) || 
                    SOCIAL_TWITTER.equals(account.type))
                    mHasSocialAccount = true;

                if (MAIL.equals(account.type) ||
                    MAIL_EAS.equals(account.type)) {
                    mHasMailAccount = true;
                }
                
                if (NOTES.equals(account.type)) {
                    mHasNotesAccount = true;
                }
            }
        }
    }

    /**
     * With no show condition, the component is visible unless the hide condition names a kind the
     * user has, such as a Facebook account with hide "social". With a show condition, it is
     * visible only if that kind is present.
     */
    public boolean shouldShow(String showCondition, String hideCondition) {
        boolean shouldShowResult = true;
        if (showCondition == null) {
            // should hide component if hide condition hits.
            if (hideCondition != null) {
                if (mHasSocialAccount && hideCondition.equals(SOCIAL_ACCOUNT)) {
                    shouldShowResult = false;
                }
                else if (mHasMailAccount && hideCondition.equals(MAIL_ACCOUNT)) {
                    shouldShowResult = false;
                }
                else if (mHasNotesAccount && hideCondition.equals(NOTES_ACCOUNT)) {
                    shouldShowResult = false;
                }
            }
        } else {
            // should hide component if show condition can't hit.
            boolean hideOrHitShowCondition = true;
            if (mHasSocialAccount && showCondition.equals(SOCIAL_ACCOUNT)) {
                hideOrHitShowCondition = false;
            }
            else if (mHasMailAccount && showCondition.equals(MAIL_ACCOUNT)) {
                hideOrHitShowCondition = false;
            }
            else if (mHasNotesAccount) {
                // if both mail account and notes account exist, show the component only once.
                if (mHasMailAccount && hideCondition != null && hideCondition.equals(MAIL_ACCOUNT)) {
                    return false;
                }
                if (showCondition.equals(NOTES_ACCOUNT)) {
                    hideOrHitShowCondition = false;
                }
            }
            if (hideOrHitShowCondition) {
                shouldShowResult = false;
            }
        }
        return shouldShowResult;
    }
}
