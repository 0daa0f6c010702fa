/*
 * Holds a name paired with a seek_value in two public mutable fields and has no other behavior.
 */
package org.cocos2dx.plugin.utils;

class Prop {
    public Prop(String name, String seek_value) {
        this.name = name;
        this.seek_value = seek_value;
    }

    public String name;
    public String seek_value;
}
