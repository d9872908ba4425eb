package com.welmevan.ubsService.dataAccess.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.welmevan.ubsService.MainActivity;
import com.welmevan.ubsService.common.Params;

import java.util.ArrayList;

/**
 * A terminal user (cashier) as stored in the users table. Parcelable so the users list can hand
 * one to the edit screen.
 */
public class User implements Parcelable {

    private String code;
    private String name;
    private String password;

    public User() {
    }

    protected User(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.password = in.readString();
    }

    /**
     * Users stored on the first start: the admin with the default password, which the login
     * screen asks to change on first use. The super user is not stored; it logs in with the
     * day's password.
     */
    public static ArrayList<User> getDefaultUsersList() {
        ArrayList<User> users = new ArrayList<User>();
        User admin = new User();
        admin.setCode(MainActivity.adminUserCode);
        admin.setName(MainActivity.adminUserCode);
        admin.setPassword(Params.DEFAULT_USER_PASSWORD);
        users.add(admin);
        return users;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.password);
    }

    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };
}
