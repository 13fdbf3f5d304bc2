/*
 * Base class for the models: every subclass is Serializable and inherits code, msg, hasnext and
 * lastid.
 */
package com.mireno.office.model;

import java.io.Serializable;

/**
 * 数据模型的基类
 */
public class BaseBean implements Serializable {

    public static final int CODE_OK = 1;

    private static final long serialVersionUID = 1L;

    public int code;

    public String msg;

    public int hasnext;

    public int lastid;

}
