/*
 * An ActiveAndroid model base whose public fields map to the named columns of each subclass's
 * table; the getters and setters only read and write those same fields to meet IBaseItem.
 */
package com.ixvelix.prayer.data;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.util.Date;

/**
 * The stored item: IBaseItem's fields as columns of each subclass's table.
 */
public abstract class BaseItem extends Model implements IBaseItem {
    /**
     * A plain column kept apart from the row id that Model keeps and getId returns; the tests look
     * stored items up by that row id, not by this value.
     */
    @Column(name = "objectId")
    public String objectId;
    @Column(name = "title")
    public String title;
    @Column(name = "description")
    public String description;
    @Column(name = "avatar")
    public String avatar;
    @Column(name = "userId")
    public String userId;
    @Column(name = "userName")
    public String userName;
    @Column(name = "createdTime")
    public Date createdTime;

    /**
     * Setters and direct field writes reach the same field; neither stores anything until the
     * model is saved through Model.
     */
    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }
}
