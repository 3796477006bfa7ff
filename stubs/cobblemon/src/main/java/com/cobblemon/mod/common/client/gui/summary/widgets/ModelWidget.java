// Stand-in for Cobblemon's summary-screen ModelWidget: a Pokémon model in a box, drawn in the profile pose. It draws
// nothing; each frame adds "pokemon x1 y1 x2 y2 <species> [aspects] PROFILE anims=[...]" (after the pose) to the
// graphics' draw log.
package com.cobblemon.mod.common.client.gui.summary.widgets;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;

import net.minecraft.class_332;
import net.minecraft.class_339;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public final class ModelWidget extends class_339 {
    private final RenderablePokemon pokemon;
    private final float baseScale;
    private final Vector3f rotationVector;
    private final double offsetY;
    private final FloatingState state = new FloatingState();

    /**
     * playCryOnClick and shouldFollowCursor are ignored here, while Cobblemon's widget uses them
     * to play the cry on a click and to turn the model toward the cursor.
     */
    public ModelWidget(int x, int y, int width, int height, RenderablePokemon pokemon, float baseScale,
                       float rotationY, double offsetY, boolean playCryOnClick, boolean shouldFollowCursor) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.pokemon = pokemon;
        this.baseScale = baseScale;
        this.rotationVector = new Vector3f(0f, rotationY, 0f);
        this.offsetY = offsetY;
    }

    public RenderablePokemon getPokemon() {
        return pokemon;
    }

    public FloatingState getState() {
        return state;
    }

    public float getBaseScale() {
        return baseScale;
    }

    public Vector3f getRotationVector() {
        return rotationVector;
    }

    public double getOffsetY() {
        return offsetY;
    }

    @Override
    protected void method_48579(class_332 g, int mouseX, int mouseY, float delta) {
        Matrix4f m = g.method_51448().method_23760().method_23761();
        Vector3f a = m.transformPosition(x, y, 0f, new Vector3f());
        Vector3f b = m.transformPosition(x + width, y + height, 0f, new Vector3f());
        g.drawLog().add("pokemon " + Math.round(a.x) + " " + Math.round(a.y) + " " + Math.round(b.x) + " "
                + Math.round(b.y) + " " + pokemon + " PROFILE anims=" + state.activeAnimations);
    }
}
