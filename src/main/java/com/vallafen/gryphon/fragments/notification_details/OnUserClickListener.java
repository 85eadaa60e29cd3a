package com.vallafen.gryphon.fragments.notification_details;

import com.vallafen.gryphon.datamodels.users.UsersBean;

/**
 * Told which user row was tapped in DeviceSettingsUsersAdapter, so the host screen can assign the
 * device to that user.
 */
public interface OnUserClickListener {

    void OnUserClick(UsersBean usersBean);
}
