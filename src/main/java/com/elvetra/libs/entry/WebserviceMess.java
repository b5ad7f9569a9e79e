/*
 * Pairs an integer job id with an untyped payload; callers cast data to the type that job uses.
 */
package com.elvetra.libs.entry;

/** A request to AdLoadTask and its answer: the job id and its data. */
public class WebserviceMess {
    private int messId;
    private Object data;

    public int getMessId() { return messId; }
    public void setMessId(int messId) { this.messId = messId; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
}
