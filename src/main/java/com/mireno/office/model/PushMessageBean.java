/*
 * Holds one pushed message: its id, title, content, type, parameter, creation time, a data string
 * and an H5 address. Values are set through the constructor or the setters and printed by
 * toString.
 */
package com.mireno.office.model;

import java.io.Serializable;

/**
 * 众推消息Bean
 */
public class PushMessageBean implements Serializable{


    /**
     * Field names start with capitals, unlike data and h5Url, and the accessors keep those
     * spellings, e.g. getID and getMsgTitle.
     */
    private int ID;

    private String MsgTitle;

    private String MsgContent;

    private int MsgType;

    private String Parameter;

    private String CreateTime;

    private String data;

    //h5 地址
    private String h5Url;


    /**
     * Arguments map in order onto the fields; messageTime is stored as CreateTime and h5url as
     * h5Url.
     */
    public PushMessageBean(int id, String msgTitle, String msgContent, int msgType, String parameter, String messageTime, String data,
                           String h5url) {
        this.ID = id;
        this.MsgTitle = msgTitle;
        this.MsgContent = msgContent;
        this.MsgType = msgType;
        this.Parameter = parameter;
        this.CreateTime = messageTime;
        this.data = data;
        this.h5Url = h5url;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }


    public String getMsgTitle() {
        return MsgTitle;
    }

    public void setMsgTitle(String msgTitle) {
        MsgTitle = msgTitle;
    }

    public String getMsgContent() {
        return MsgContent;
    }

    public void setMsgContent(String msgContent) {
        MsgContent = msgContent;
    }

    public int getMsgType() {
        return MsgType;
    }

    public void setMsgType(int msgType) {
        MsgType = msgType;
    }

    public String getParameter() {
        return Parameter;
    }

    public void setParameter(String parameter) {
        Parameter = parameter;
    }

    public String getCreateTime() {
        return CreateTime;
    }

    public void setCreateTime(String createTime) {
        CreateTime = createTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setH5Url(String h5Url) {
        this.h5Url = h5Url;
    }

    public String getH5Url() {
        return h5Url;
    }

    @Override
    public String toString() {
        // Prints every field and wraps the string ones in single quotes, so a null prints as null.
        // For ID 7, title Hi and h5Url x, the output starts PushMessageBean{ID=7, MsgTitle='Hi'
        // and ends ,h5url='x'}, with no space before h5url.
        return "PushMessageBean{" +
                "ID=" + ID +
                ", MsgTitle='" + MsgTitle + '\'' +
                ", MsgContent='" + MsgContent + '\'' +
                ", MsgType=" + MsgType +
                ", Parameter='" + Parameter + '\'' +
                ", CreateTime='" + CreateTime + '\'' +
                ", data='" + data +
                "'"
                +",h5url='"+h5Url+'\''
                +'}';
    }
}
