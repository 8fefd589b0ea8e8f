/*
 * View contract that the sharing presenter drives: progress, enabled state, the public link
 * controls and the participant list. Messages are passed as string resource ids and shown as
 * toasts, snackbars or errors.
 */
package com.evernote.sharing;

import androidx.annotation.StringRes;

import com.evernote.ShareChangeIntent;

import net.grandcentrix.thirtyinch.TiView;

import java.util.List;

public interface SharingView extends TiView {
    void setShareEnabled(boolean enabled);

    void finishActivity();

    void hideLinkDialog();

    void setPublicLinkChecked(boolean enabled);

    void setPublicLinkEnabled(boolean enabled);

    void refreshShareState();

    void showProgress();

    /**
     * Receives presenter RecipientItems, the same type that ContactAllowedFilter filters.
     */
    void showParticipants(List<NewSharingPresenter.RecipientItem> participants);

    void showLink(String url);

    void showErrorMessage(@StringRes int msgId);

    void hideProgress();

    void showToast(@StringRes int msgId);

    void showSnackbar(@StringRes int msgId);

    void showSharedNotebook(ShareChangeIntent intent);

    void showShareLink(String noteGuid, String endShareMessage, boolean copyToClipboard, String linkedAppName);

    void showMessage(String nameOfExternalUsers);

}
