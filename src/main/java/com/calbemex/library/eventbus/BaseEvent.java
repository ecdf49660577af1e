/*
 * Carries an event type plus two ints, a string and an arbitrary object, and is created through
 * the static obtain factories. Each obtain call allocates a new instance. The copying overload
 * copies every field, so the new event shares the same obj reference rather than a copy of it.
 * getObj casts obj to whatever type the caller assigns it to, so a wrong target type fails with
 * ClassCastException at that call site.
 */
package com.calbemex.library.eventbus;

/**
 * 基本事件类，拥有十分常用字段的事件。
 * Base implement event class, it has very common use fields.
 */
public class BaseEvent extends Event {
    public int argInt;

    public int argInt2;

    public String argStr;

    public Object obj;

    @SuppressWarnings("unchecked")
    public <T> T getObj() {
        return (T) obj;
    }

    public static BaseEvent obtain() {
        return new BaseEvent();
    }

    public static BaseEvent obtain(BaseEvent orig) {
        BaseEvent ret = obtain();
        ret.type = orig.type;
        ret.argInt = orig.argInt;
        ret.argInt2 = orig.argInt2;
        ret.argStr = orig.argStr;
        ret.obj = orig.obj;
        return ret;
    }

    public static BaseEvent obtain(String type, int arg1, int arg2, String str, Object obj) {
        BaseEvent ret = obtain();
        ret.type = type;
        ret.argInt = arg1;
        ret.argInt2 = arg2;
        ret.argStr = str;
        ret.obj = obj;
        return ret;
    }

    public static BaseEvent obtain(String type){
        BaseEvent ret = obtain();
        ret.type = type;
        return ret;
    }

    public void recycle() {

    }

    @Override
    public String toString() {
        return "BaseEvent{" +
                "type='" + type + '\'' +
                ", argInt=" + argInt +
                ", argInt2=" + argInt2 +
                ", argStr='" + argStr + '\'' +
                ", obj=" + obj +
                '}';
    }
}
