/*
 * An EaseUser subtype that adds nothing and passes the username to EaseUser's constructor.
 */
package com.easemob.chatuidemomag.domain;

import com.easemob.easeui.domain.EaseUser;

public class RobotUser extends EaseUser{

    public RobotUser(String username) {
        super(username);
    }

}
