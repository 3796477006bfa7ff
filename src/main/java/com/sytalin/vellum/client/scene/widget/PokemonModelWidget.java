package com.sytalin.vellum.client.scene.widget;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.sytalin.vellum.client.scene.AnimMath;
import com.sytalin.vellum.client.scene.AnimNodes;
import com.sytalin.vellum.client.scene.VScene;
import com.sytalin.vellum.client.scene.VellumWidget;
import com.sytalin.vellum.client.scene.VellumWidgetHost;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Set;

import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_4587;

import org.joml.Quaternionf;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draws a Pokémon into its window through Cobblemon's summary-screen model
 * widget ({@link ModelWidget}).
 *
 * <p>Data blob: see {@link ModelSpec}. With the send-out intro flag (bit 0),
 * the appearance is animated: a burst under the model, an ease-out-back
 * pop-in scale with a fading white flash, and the on-appear animation firing
 * once the intro ends. With bit 1 set, seeded sparkles are drawn around the
 * model. The spawn sound plays once when the model first appears.
 *
 * <p>An unknown or unresolvable species renders nothing and logs a warning.
 * The ModelWidget is cached per (species,gender,shiny,aspects,size) and
 * rebuilt when any of these changes.
 */
public final class PokemonModelWidget implements VellumWidget {

    public static final String WIDGET_ID = "rankedpvp:pokemon";

    private static final int FLAG_SEND_OUT_INTRO = 1;
    private static final int FLAG_SHINY_SPARKLE = 1 << 1;

    /** Default intro length (ms) when the intro flag is set but no introMs is packed. */
    private static final int DEFAULT_INTRO_MS = 400;

    private static final Logger LOGGER = LoggerFactory.getLogger("VellumPokemonWidget");
    /**
     * Per instance and never reset, so only the first empty or unresolved state is reported.
     */
    private boolean loggedUnresolved;

    private String speciesId = "";
    private boolean shiny;
    private String gender = "genderless";
    private String aspects = "";
    private String poseType = "";
    private String playOnAppear = "";
    private int flags;
    private int introMs;
    private String sound = "";
    private float soundVolume = 1f;
    private float soundPitch = 1f;
    private long seed;

    /** The (species, seed) that appearAt is keyed by. */
    private String appearKey;
    /**
     * Absolute-ms intro start. -1 means no frame has painted this species and seed yet.
     */
    private long appearAt = -1L;
    private boolean soundPlayed;
    private boolean animPlayed;

    private ModelWidget widget;
    private String cacheKey;
    private boolean unresolved;

    /** Latched once custom-pose drawing fails with a {@code LinkageError};
     *  from then on every widget draws the plain PROFILE pose. */
    private static boolean poseUnsupported;

    public PokemonModelWidget(VScene.Custom node) {
        decode(node);
    }

    @Override
    public void update(VScene.Custom node) {
        decode(node);
    }

    private void decode(VScene.Custom node) {
        ModelSpec spec = ModelSpec.decode(node.data());
        if (spec == null) {
            // Only the species is cleared, which makes render draw nothing. The other fields and
            // appearKey keep their previous values.
            this.speciesId = "";
            return;
        }
        this.speciesId = spec.speciesId();
        this.gender = spec.gender() == 1 ? "male"
                : spec.gender() == 2 ? "female" : "genderless";
        this.shiny = spec.shiny();
        this.aspects = spec.aspects();
        this.poseType = spec.poseType();
        this.playOnAppear = spec.playOnAppear();
        this.flags = spec.flags();
        this.introMs = spec.introMs();
        this.sound = spec.sound();
        this.soundVolume = spec.soundVolume();
        this.soundPitch = spec.soundPitch();
        this.seed = spec.seed();
        // An update with the same species and seed keeps the intro clock, sound and animation
        // state. Changing either restarts them, e.g. "pikachu#42" to "pikachu#43".
        String key = speciesId + "#" + seed;
        if (!key.equals(appearKey)) {
            appearKey = key;
            appearAt = -1L;
            soundPlayed = false;
            animPlayed = false;
            // Only a new key clears this. A failed build for an unchanged key stays unresolved.
            unresolved = false; // a changed species retries the lookup
        }
    }

    /** Effective intro length in ms (0 = no intro animation). */
    private int introLength() {
        // For example, flags 1 with introMs 0 gives 400, while flags 0 gives 0 whatever introMs
        // holds.
        return (flags & FLAG_SEND_OUT_INTRO) == 0 ? 0
                : (introMs > 0 ? introMs : DEFAULT_INTRO_MS);
    }

    @Override
    public void render(VellumWidgetHost host, class_332 g, int x, int y, int w, int h,
                       double mouseX, double mouseY, float partialTick) {
        if (speciesId == null || speciesId.isEmpty() || unresolved) {
            if (!loggedUnresolved) {
                loggedUnresolved = true;
                LOGGER.warn("Vellum pokemon widget drawing nothing (speciesId='{}', unresolved={})",
                        speciesId, unresolved);
            }
            return;
        }
        long now = class_156.method_658();
        // The intro is timed from the first painted frame, not from decode.
        if (appearAt < 0L) appearAt = now; // first frame that paints it starts the intro
        long elapsed = now - appearAt;
        // Played before the model is built, so it still sounds if the build fails on this frame.
        if (!soundPlayed && !sound.isEmpty()) { // play the spawn sound once
            soundPlayed = true;
            AnimNodes.playUiSound(sound, soundVolume, soundPitch);
        }
        int intro = introLength();
        // Intro progress in [0, 1]. For example, intro 400 and elapsed 100 give 0.25. No intro
        // means fully appeared.
        double p = intro <= 0 ? 1.0 : Math.min(1.0, (double) elapsed / intro);

        host.renderInWindowSpace(g, x, y, w, h, (wx, wy, ww, wh) -> {
            // Window size is part of the key, so a resize rebuilds the widget. The species is
            // lowercased, so a case change alone does not.
            String key = speciesId.toLowerCase(java.util.Locale.ROOT) + "|" + shiny
                    + "|" + gender + "|" + aspects + "|" + ww + "x" + wh;
            if (widget == null || !key.equals(cacheKey)) {
                ModelWidget built = build(wx, wy, ww, wh, key);
                if (built == null) {
                    // Further builds are blocked until decode sees a new species or seed.
                    unresolved = true;
                    widget = null;
                    return;
                }
                widget = built;
                cacheKey = key;
            }
            try {
                // Position is not in the cache key, so bounds are pushed every frame in case the
                // window moved.
                widget.method_46421(wx);
                widget.method_46419(wy);
                widget.method_25358(ww);
                widget.method_53533(wh);
                // With no intro, p is already 1 and the animation fires on the first frame.
                if (!animPlayed && p >= 1.0 && !playOnAppear.isEmpty()) {
                    animPlayed = true;
                    playAnimation(widget, playOnAppear); // fires the moment the intro ends
                }
                float cx = wx + ww / 2f;
                // This point is both the burst center and the pivot of the pop-in scale.
                float cy = wy + wh * 0.62f;
                boolean inIntro = p < 1.0;
                // intro: an expanding burst at the landing spot (under the model)
                if (inIntro) {
                    float burstAlpha = (float) (1.0 - p);
                    // The radius grows from 25% to 70% of the larger window side while
                    // burstAlpha fades from 1 to 0.
                    AnimNodes.drawBurst(g, cx, cy, Math.max(ww, wh) * (0.25f + 0.45f * (float) p), burstAlpha);
                }
                // ease-out-back pop-in; after the intro the scale stays exactly 1
                float scale = inIntro ? (float) Math.max(0.04, AnimMath.easeOutBack(p)) : 1f;
                float flash = inIntro ? (float) Math.pow(1.0 - p, 0.8) : 0f; // fading white flash
                g.method_51448().method_22903();
                // Translate, scale, translate back, so the model scales about (cx, cy).
                if (scale != 1f) {
                    g.method_51448().method_46416(cx, cy, 0f);
                    g.method_51448().method_22905(scale, scale, 1f);
                    g.method_51448().method_46416(-cx, -cy, 0f);
                }
                float[] prevColor = null;
                if (flash > 0f) { // brighten the shader color toward white during the intro
                    // Flushed before the tint changes and again before it is restored, so other
                    // draws don't pick up the brightened color.
                    g.method_51452();
                    // Cloned so the saved color is a separate copy from the array setShaderColor
                    // writes.
                    prevColor = RenderSystem.getShaderColor().clone();
                    // The multiplier runs from 10 at the start down to 1. For example, at p = 0.5
                    // flash is about 0.574 and m about 6.2. Alpha is left unchanged.
                    float m = 1f + 9f * flash;
                    RenderSystem.setShaderColor(prevColor[0] * m, prevColor[1] * m,
                            prevColor[2] * m, prevColor[3]);
                }
                try {
                    drawModel(g, widget, wx, wy, ww, wh, (int) mouseX, (int) mouseY, partialTick);
                } finally {
                    // Runs even when drawModel throws, so the color and matrix stack are restored
                    // before the outer catch.
                    if (prevColor != null) {
                        g.method_51452();
                        RenderSystem.setShaderColor(prevColor[0], prevColor[1],
                                prevColor[2], prevColor[3]);
                    }
                    g.method_51448().method_22909();
                }
                // seeded sparkles over the middle of the frame, starting halfway through the intro
                if ((flags & FLAG_SHINY_SPARKLE) != 0) {
                    // Sparkles begin at appearAt + intro / 2. With no intro they begin at
                    // appearAt.
                    AnimNodes.drawSparkles(g, 0xFFFFE27A, 10, seed ^ 0x5A17L, appearAt + intro / 2,
                            wx + ww / 5, wy + wh / 5, ww * 3 / 5, wh * 3 / 5, intro > 0 ? 2 : 0);
                }
            } catch (Throwable t) {
                LOGGER.warn("Vellum pokemon widget render failed for species '{}'", speciesId, t);
                // Any draw failure drops the widget and blocks drawing until the species or seed
                // changes.
                unresolved = true;
                widget = null;
            }
        });
    }

    /** Replaces the model's active animations with the named one. Failures are
     *  ignored. */
    private static void playAnimation(ModelWidget widget, String name) {
        try {
            FloatingState state = widget.getState();
            // Cleared first so the named animation replaces what is running instead of stacking on
            // it.
            state.getActiveAnimations().clear();
            state.addFirstAnimation(Set.of(name));
        } catch (Throwable ignored) {
            // optional flourish — never let it break the frame
        }
    }

    /**
     * Draws the model honoring {@link #poseType}. No pose or {@code PROFILE}
     * delegates to {@link ModelWidget#method_25394}. Any other pose is drawn
     * with {@link PokemonGuiUtilsKt#drawProfilePokemon} using the widget's
     * offset, scale and rotation, clipped to the window. If that call fails to
     * link, a one-time warning latches and the PROFILE rendering is used.
     */
    private void drawModel(class_332 g, ModelWidget widget, int wx, int wy, int ww, int wh,
                           int mx, int my, float partialTick) {
        PoseType pose = poseType();
        if (pose == null || pose == PoseType.PROFILE || poseUnsupported) {
            widget.method_25394(g, mx, my, partialTick);
            return;
        }
        try {
            // Two pushes and the scissor below are matched by the two pops and the disable in the
            // finally.
            g.method_44379(wx, wy, wx + ww, wy + wh);
            class_4587 m = g.method_51448();
            m.method_22903();
            m.method_22904(wx + ww * 0.5, wy + widget.getOffsetY(), 0.0);
            m.method_22905(widget.getBaseScale(), widget.getBaseScale(), widget.getBaseScale());
            m.method_22903();
            Quaternionf rotation = new Quaternionf().rotationXYZ(
                    (float) Math.toRadians(widget.getRotationVector().x()),
                    (float) Math.toRadians(widget.getRotationVector().y()),
                    (float) Math.toRadians(widget.getRotationVector().z()));
            try {
                PokemonGuiUtilsKt.drawProfilePokemon(widget.getPokemon(), m, rotation, pose,
                        widget.getState(), partialTick, 20.0f, true, false, 1.0f, 1.0f, 1.0f,
                        1.0f, 0.0f, 0.0f);
            } finally {
                m.method_22909();
                m.method_22909();
                g.method_44380();
            }
        } catch (LinkageError e) {
            poseUnsupported = true;
            LOGGER.warn("Vellum pokemon widget: custom poses unsupported on this Cobblemon; using PROFILE", e);
            widget.method_25394(g, mx, my, partialTick);
        }
    }

    private PoseType poseType() {
        if (poseType == null || poseType.isEmpty()) return null;
        try {
            // Pose names match case-insensitively. An unknown name yields null, which draws
            // PROFILE.
            return PoseType.valueOf(poseType.toUpperCase(java.util.Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private ModelWidget build(int x, int y, int w, int h, String key) {
        try {
            Species species = PokemonSpecies.INSTANCE.getByName(
                    speciesId.toLowerCase(java.util.Locale.ROOT));
            if (species == null) {
                LOGGER.warn("Vellum pokemon widget: PokemonSpecies.getByName('{}') returned null",
                        speciesId.toLowerCase(java.util.Locale.ROOT));
                return null;
            }
            Set<String> aspectSet = new java.util.HashSet<>();
            if (shiny) aspectSet.add("shiny");
            // The gender string is always added as an aspect, including "genderless".
            aspectSet.add(gender);
            // A comma list: blank entries are skipped and the rest trimmed and lowercased. For
            // example, "Alolan, ,x" gives alolan and x.
            for (String a : aspects.split(",")) {
                if (!a.isBlank()) aspectSet.add(a.trim().toLowerCase(java.util.Locale.ROOT));
            }
            RenderablePokemon renderable = new RenderablePokemon(species, aspectSet,
                    class_1799.field_8037);
            // Scale and vertical offset follow the window height. For example, h = 200 gives scale
            // 5.6 and offset -28.
            return new ModelWidget(x, y, w, h, renderable, h * 0.028F, 35.0F,
                    -h * 0.14, false, false);
        } catch (Throwable t) {
            LOGGER.warn("Vellum pokemon widget: ModelWidget construction failed for species '{}'",
                    speciesId, t);
            return null;
        }
    }
}
