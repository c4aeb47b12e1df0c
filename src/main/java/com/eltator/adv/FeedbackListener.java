/*
 * Callback contract for a feedback dialog's submit and cancel events.
 */
package com.eltator.adv;

public interface FeedbackListener {

    void onSubmit(int sourceType, String content);

    void onCancel();
}
