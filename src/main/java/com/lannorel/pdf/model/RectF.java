/*
 * Lets a rectangle be stored with Java serialization by writing and reading its four float
 * coordinates itself.
 */
package com.lannorel.pdf.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class RectF extends android.graphics.RectF implements Serializable {

    // 父类 android.graphics.RectF 不可序列化，四个坐标由这里写出和读回
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeFloat(left);
        out.writeFloat(top);
        out.writeFloat(right);
        out.writeFloat(bottom);
    }

    /**
     * Java evaluates arguments left to right, so the reads come back as left, top, right, bottom.
     */
    private void readObject(ObjectInputStream in) throws IOException {
        set(in.readFloat(), in.readFloat(), in.readFloat(), in.readFloat());
    }
}
