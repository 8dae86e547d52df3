/*
 * A shared read-only view of every stored item kind, so different item classes can be handled
 * together; getType tells them apart.
 */
package com.ixvelix.prayer.data;

import java.util.Date;

public interface IBaseItem {

    abstract public String getObjectId();

    abstract public String getTitle();

    abstract public String getDescription();

    abstract public String getAvatar();

    abstract public String getUserId();

    abstract public String getUserName();

    abstract public Date getCreatedTime();

    abstract public ItemType getType();
}
