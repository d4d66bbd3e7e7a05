/*
 * Event group data with an id, name, description and an int image; the constructor leaves
 * isComingSoon at false.
 */
package com.branoza.BranoZaOneAndroid.model;

public class EventGroup {

    public int id;

    public String name;

    public String description;

    public int image;

    public boolean isComingSoon;

    public EventGroup(int id, String name, String description, int image) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.image = image;
    }
}
