package com.umeng.message.entity;

/** Stand-in for the Umeng push SDK's message: only the custom text the app reads. */
public class UMessage {
    public String custom;
}
