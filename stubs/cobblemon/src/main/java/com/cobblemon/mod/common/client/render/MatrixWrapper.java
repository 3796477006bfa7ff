// Stand-in for Cobblemon's MatrixWrapper: a matrix and the world position a particle emitter sits at.
package com.cobblemon.mod.common.client.render;

import net.minecraft.class_243;

import org.joml.Matrix4f;

public final class MatrixWrapper {
    public Matrix4f matrix;
    public class_243 position;

    public MatrixWrapper updateMatrix(Matrix4f matrix) {
        this.matrix = matrix;
        return this;
    }

    public MatrixWrapper updatePosition(class_243 position) {
        this.position = position;
        return this;
    }
}
