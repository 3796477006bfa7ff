/*
 * Opens a scene with two world-effect nodes and checks, through the shared ParticleStorm.SPAWNED
 * record, that the known effect spawns exactly once after its 200 ms delay. It must appear in the
 * client world at a point offset from the camera, while the unknown effect id spawns nothing.
 */
package com.sytalin.vellum.client.scene;

import static com.sytalin.vellum.client.Wire.*;
import static org.junit.jupiter.api.Assertions.*;

import com.cobblemon.mod.common.client.particle.ParticleStorm;
import com.sytalin.vellum.client.Host;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class WorldFxTest {

    @Test
    void spawnsTheEffectInFrontOfTheCameraOnceAfterItsDelay() {
        Host.rejoin();
        ParticleStorm.SPAWNED.clear();
        Host.run("s2c " + sceneOpen(scene(17, "\"Fx\"", 100, 100, "",
                worldFx("fx", 0, 0, 0, 0, "cobblemon:sparkle", 3f, 1f, 0.5f, -1f, 200, 7L),
                worldFx("nope", 0, 0, 0, 0, "cobblemon:unknown", 3f, 0f, 0f, 0f, 0, 7L))), "render", "wait 150", "render");
        assertEquals(List.of(), ParticleStorm.SPAWNED, "before the delay; an unknown effect never");
        // The extra 50 ms reaches the 200 ms delay, and the second render checks that the effect
        // is not spawned again.
        Host.run("wait 50", "render", "render");
        assertEquals(1, ParticleStorm.SPAWNED.size());
        ParticleStorm storm = ParticleStorm.SPAWNED.get(0);
        assertEquals("cobblemon:sparkle", storm.effect.id.toString());
        assertSame(class_310.method_1551().field_1687, storm.world);
        // The camera is at 0,66.62,0 facing south: 3 - 1 blocks ahead, half a block up, one block to the right (west).
        class_243 at = storm.emitterSpaceMatrix.position;
        assertArrayEquals(new double[] {-1, 67.12, 2}, new double[] {at.field_1352, at.field_1351, at.field_1350}, 1e-4);
        // Emptied and closed so that later tests start with no effect in the record.
        ParticleStorm.SPAWNED.clear();
        Host.run("s2c " + close(17));
    }
}
