/*
 * Carries a search request's type, group name and keyword.
 */
package com.mireno.office.model;

import java.io.Serializable;

public class SearchBean implements Serializable {
    public String type;
    public String groupName;
    public String keyword;
}
