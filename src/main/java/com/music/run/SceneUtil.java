/*
 * Loads, once at construction, the textures, shaders and template 3D objects the scenes use, then
 * hands them out on request. The constructor calls init. It fills the TextureManager singleton
 * first and the name-keyed shader map second, because later builders look textures up by name and
 * the explosions fetch their shader from that map. Most templates are kept privately and handed
 * out as fresh clones or copies. The gate box and line arrays, the score effect and the five
 * explosions are returned as the same shared instances. Static helpers build procedural meshes
 * (cylinders, quads, grid planes) from vertex, UV and index arrays and need no instance.
 */
package com.music.run;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import com.threed.jpct.GLSLShader;
import com.threed.jpct.Loader;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import game.engine.graphics.scene.Keyframe;
import game.engine.graphics.scene.Lane;
import game.engine.graphics.scene.PathShape;
import game.engine.graphics.scene.Scene;
import game.engine.graphics.scene.Sprite;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Tworzy i przechowuje obiekty, tekstury i shadery używane przez sceny.
 */
public class SceneUtil {

    /**
     * Template models built once in init; the getters for diamond, ring, grabField, sonicWave,
     * crystal and lightWall return cloneObject results, so each caller gets its own object rather
     * than the template.
     */
    private Object3D diamond;
    private Object3D windows;
    private Object3D roof;
    private Object3D ring;
    /**
     * Both gate arrays are indexed by the number parsed from each model's name in loadGateBoxes,
     * not by load order, and getLines and getBoxes return these arrays themselves.
     */
    private Object3D lines[];
    private Object3D boxes[];
    private Object3D panel;
    private Object3D grabField;
    private Object3D sonicWave;
    private Object3D crystal;
    private Object3D lightWall;
    private Context context;

    /**
     * Template group of parent dummy, beam and emitter model; getEmitter returns a copy of it on
     * every call.
     */
    private ObjectTriple emitter;
    /**
     * A single animated Lane; getScoreEffect returns this same instance every time, so all callers
     * drive one shared effect.
     */
    private Lane scoreEffect;

    /**
     * Fixed pool of five explosions that nextExplosion cycles through, so a sixth request reuses
     * the slot handed out five calls earlier.
     */
    private Explosion explosions[];
    /**
     * Slot handed out most recently by nextExplosion; because the method increments before
     * reading, the first call returns slot 1, not slot 0.
     */
    private int explosionIndex;
    /**
     * Shader name to program map filled by loadShaders; the keys are the exact case-sensitive
     * strings getShader and the other builders use.
     */
    private Map<String, GLSLShader> shaders;

    /**
     * The context is kept because createShip loads models and textures through it later, after
     * init has finished.
     */
    public SceneUtil(Context context) {
        this.context = context;
        init();
    }

    private void loadTextures() {
        int ids[];
        // Seeding with the elapsed realtime picks one of two road texture pairs per construction,
        // each pair being a base and a light variant.
        if (new Random(SystemClock.elapsedRealtime()).nextBoolean())
            ids = new int[]{R.raw.road3, R.raw.road3_light};
        else
            ids = new int[]{R.raw.road4, R.raw.road4_light};
        // Whichever pair is chosen is registered under these same two names, so code that asks for
        // "road" or "road_light" works with either choice.
        String names[] = {"road", "road_light"};

        TextureManager tm = TextureManager.getInstance();

        // ids and names are parallel arrays of equal length; index i pairs a raw resource with its
        // texture name.
        for (int i = 0; i < ids.length; i++) {
            Bitmap bitmap = loadRawBitmap(ids[i]);
            Texture texture = new Texture(bitmap, true);
            tm.addTexture(names[i], texture);
        }

        /** Zaladuj tekstury z katalogu assets/textures*/
        String[] textures = {
                "ring1_tx.png", "ring2_tx.png", "ring3_tx.png", "light_wall1.png",
                "light_wall2.png", "slots_tx.png", "grid_white_tx.png", "laser_red_tx.png", "laser_blue_tx.png",
                "laser_purple_tx.png", "laser_green_tx.png", "windows_tx.png", "windows_blur_tx.png",
                "roof_tx.png", "windows2_tx.png", "windows2_blur_tx.png", "windows3_tx.png", "windows3_blur_tx.png",
                "frame2_tx.png", "frame3_tx.png", "line2_tx.png", "line3_tx.png", "gg_tx.jpg", "gg_line_tx.png",
                "gg2_tx.jpg", "gg_line2_tx.png", "cyfry_tx.png", "gradient_violet_tx.png",
                "green_laser_cone_tx.png", "score_1000_tx.png", "score_500_tx.png", "score_50_tx.png",
                "score_2000_tx.png", "emiter_tx.jpg", "neon_tunnel_tx.png",
                "laser_purple2_tx.png", "laser_green2_tx.png", "grab_field_tx.png", "sonic_wave_tx.png"
        };
        // Each asset is registered under its file name cut at the first dot, e.g.
        // "laser_red_tx.png" becomes "laser_red_tx". The second Texture argument is true only for
        // names ending in png, so the two jpg files get false.
        for (String s : textures) {
            Bitmap bitmap = loadAssetBitmap("textures/" + s);
            Texture texture;
            if (s.endsWith("png"))
                texture = new Texture(bitmap, true);
            else
                texture = new Texture(bitmap, false);
            // Called before recycle so the texture does not keep the bitmap's pixels after the
            // bitmap is released.
            texture.keepPixelData(false);
            tm.addTexture(s.substring(0, s.indexOf('.')), texture);
            bitmap.recycle();
        }
    }

    /** Zaladuj Bitmap z folderu res/raw*/
    private Bitmap loadRawBitmap(int resourceId) {
        // Stays null if decoding throws, since the exception is swallowed; the finally block
        // closes the stream in both cases.
        Bitmap bitmap = null;

        InputStream is = context.getResources().openRawResource(resourceId);

        try {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }

        return bitmap;
    }

    /**
     * Static form of loadAssetBitmap for callers that have only a Context; the name is a path
     * inside the assets folder.
     */
    public static Bitmap loadAssetBitmapFrom(String name, Context context) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = context.getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If open itself failed, is is still null here and the inner catch absorbs the
                // exception from close, so the method returns null.
                is.close();
            } catch (Exception e) {
            }
        }

        return bitmap;
    }

    /**
     * Reads the vertex and fragment sources as text from two raw resources and builds one
     * GLSLShader from them; the streams are closed only after both strings are read.
     */
    private GLSLShader loadShader(int vertexId, int fragmentId) {
        InputStream isv = context.getResources().openRawResource(vertexId);
        String vertex = Loader.loadTextFile(isv);
        InputStream isf = context.getResources().openRawResource(fragmentId);
        String fragment = Loader.loadTextFile(isf);
        GLSLShader shader = new GLSLShader(vertex, fragment);
        try {
            isv.close();
            isf.close();
        }catch (Exception e){
        }
        return shader;
    }

    /** Zaladuj shader z folderu res/raw*/
    public static GLSLShader loadShaderFromContext(int vertexId, int fragmentId, Context context) {
        // Same steps as the private loadShader, but takes the Context as a parameter, so it can be
        // used without a SceneUtil instance.
        InputStream isv = context.getResources().openRawResource(vertexId);
        String vertex = Loader.loadTextFile(isv);
        InputStream isf = context.getResources().openRawResource(fragmentId);
        String fragment = Loader.loadTextFile(isf);
        GLSLShader shader = new GLSLShader(vertex, fragment);
        try {
            isv.close();
            isf.close();
        }catch (Exception e){
        }
        return shader;
    }

    /**
     * Tworzy połączony walec. Oś walca leży wzdłuż osi Z.
     *
     * @param r1    promień przodu walca
     * @param r2    promień tyłu walca
     * @param h     wysokość walca
     * @param slice liczba podziałów walca na obwodzie
     * @param stack liczba podziałów walca na osi OZ
     * @return połączony walec
     */
    public static Object3D createCylinder(float r1, float r2, float h, int slice, int stack) {

        // One extra vertex per ring and one extra ring duplicate the seam and the far edge; e.g.
        // slice 8 and stack 2 give 9 * 3 = 27 vertices and 8 * 2 * 6 = 96 indices.
        int vcnt = (slice + 1) * (stack + 1);
        float[] va = new float[vcnt * 3];
        float[] t = new float[vcnt * 2];
        int[] ia = new int[slice * 6 * stack];

        // calculate step for each cylinder component
        float sliceStep = (float) (2 * Math.PI) / (float) (slice);
        // U runs from 0 to 2 around the circumference and V from 0 to 2 along the length, so the
        // texture repeats twice in each direction.
        float textStepX = 2f / (float) slice;
        float textStepY = 2f / (float) stack;

        // The radius changes linearly from r1 on the first ring to r2 on the last, which gives a
        // cone section when they differ.
        float radStep = (r2 - r1) / (float) stack;


        float h2 = h / (float) stack / 2f;
        float radStart = r1;

        float radStack = -h / 2f;

        float textStack = 0f;

        int i = 0;
        int j = 0;

        float a;
        for (int k = 0; k <= stack; k++) {
            a = 0;
            float textSlice = 0f;
            for (int p = 0; p <= slice; p++) {
                // The closing vertex of each ring is forced back to angle 0 so it sits exactly on
                // the first vertex, yet it carries U = 2 so the texture does not wrap backwards
                // across the seam.
                if (p == slice)
                    a = 0;
                // sin drives x and cos drives y, so angle 0 lies on the +Y axis and the angle
                // sweeps toward +X.
                va[i++] = (float) Math.sin(a) * radStart;
                va[i++] = (float) Math.cos(a) * radStart;
                va[i++] = radStack;
                a += sliceStep;


                t[j++] = textSlice;
                t[j++] = textStack;
                textSlice += textStepX;
            }


            radStack += h2;
            textStack += textStepY;
            radStart += radStep;

        }


        i = 0;
        // Each quad joins ring k to ring k+1. With slice 4 a ring holds 5 vertices, so quad k=0,
        // p=0 yields triangles (0,5,6) and (0,6,1).
        for (int k = 0; k < stack; k++) {
            for (int p = 0; p < slice; p++) {
                // two triangles per quad
                ia[i++] = k * (slice + 1) + p;
                ia[i++] = (k + 1) * (slice + 1) + p;
                ia[i++] = (k + 1) * (slice + 1) + p + 1;
                ia[i++] = k * (slice + 1) + p;
                ia[i++] = (k + 1) * (slice + 1) + p + 1;
                ia[i++] = k * (slice + 1) + p + 1;


            }
        }


        // Texture id 0 is passed, so callers set the real texture on the returned object
        // themselves.
        return new Object3D(va, t, ia, 0);
    }

    /** Creates a joined cylinder */
    public static Object3D createCylinderWithUv(float r1, float r2, float h, int slice, int stack, float stepU, float stepV) {

        // Same mesh as createCylinder, but stepU and stepV set how many times the texture repeats
        // around and along the cylinder instead of the fixed 2.
        int vcnt = (slice + 1) * (stack + 1);
        float[] va = new float[vcnt * 3];
        float[] t = new float[vcnt * 2];
        int[] ia = new int[slice * 6 * stack];

        // calculate step for each cylinder component
        float sliceStep = (float) (2 * Math.PI) / (float) (slice);
        float textStepX = stepU / (float) slice;
        float textStepY = stepV / (float) stack;

        float radStep = (r2 - r1) / (float) stack;


        // Here z advances by the full h/stack per ring, so the rings run from -h/2 to +h/2; e.g. h
        // 10 and stack 5 place them at -5, -3, -1, 1, 3, 5.
        float h2 = h / (float) stack;
        float radStart = r1;

        float radStack = -h / 2f;

        float textStack = 0f;

        int i = 0;
        int j = 0;

        float a;
        for (int k = 0; k <= stack; k++) {
            a = 0;
            float textSlice = 0f;
            for (int p = 0; p <= slice; p++) {
                if (p == slice)
                    a = 0;
                va[i++] = (float) Math.sin(a) * radStart;
                va[i++] = (float) Math.cos(a) * radStart;
                va[i++] = radStack;
                a += sliceStep;


                t[j++] = textSlice;
                t[j++] = textStack;
                textSlice += textStepX;
            }


            radStack += h2;
            textStack += textStepY;
            radStart += radStep;

        }


        // Index layout matches createCylinder: two triangles per quad between consecutive rings,
        // using the duplicated seam vertex for the last column.
        i = 0;
        for (int k = 0; k < stack; k++) {
            for (int p = 0; p < slice; p++) {
                // two triangles per quad
                ia[i++] = k * (slice + 1) + p;
                ia[i++] = (k + 1) * (slice + 1) + p;
                ia[i++] = (k + 1) * (slice + 1) + p + 1;
                ia[i++] = k * (slice + 1) + p;
                ia[i++] = (k + 1) * (slice + 1) + p + 1;
                ia[i++] = k * (slice + 1) + p + 1;


            }
        }

        return new Object3D(va, t, ia, 0);
    }

    /**
     * Tworzy quad
     *
     * @param w  szerokość
     * @param h  wysokość
     * @param ta tablica współrzędnych tekstury
     * @return Obiekt3D
     */
    public static Object3D createQuad(float w, float h, float[] ta) {

        // Vertices are ordered top-left, top-right, bottom-left, bottom-right and centred on the
        // origin in the XY plane, so ta must hold eight floats, one UV pair per vertex in that
        // order.
        float w2 = w / 2f;
        float h2 = h / 2f;
        float va[];
        // Triangles (0,1,3) and (0,3,2) split the quad along the diagonal from top-left to
        // bottom-right.
        int ia[] = {0, 1, 3, 0, 3, 2};

        va = new float[]{
                -w2, h2, 0, w2, h2, 0,
                -w2, -h2, 0, w2, -h2, 0
        };

        return new Object3D(va, ta, ia, 0);
    }

    /**
     * Tworzy siatkę
     *
     * @param div liczba podziałów
     * @param s   rozmiar
     * @return Object3D
     */
    public static Object3D createGridPlane(int div, float s) {
        // Builds a flat s by s square on the XZ plane at y 0, split into div by div tiles; div
        // must be at least 1, or the step divides by zero.
        int TILE_COUNT = div;
        int VERTEX_COUNT = (TILE_COUNT + 1) * (TILE_COUNT + 1);
        float[] va = new float[VERTEX_COUNT * 3];
        int ia[] = new int[TILE_COUNT * TILE_COUNT * 6];
        float t[] = new float[VERTEX_COUNT * 2];
        int idx = 0;
        float step = s / (float) TILE_COUNT;
        float start = -s / 2f;
        float h = 0f;

        for (int i = 0; i <= TILE_COUNT; i++) {
            for (int p = 0; p <= TILE_COUNT; p++) {
                // Vertices are laid out row by row: p moves along x and i moves along z, both
                // starting at -s/2.
                va[idx++] = start + step * p; // x
                va[idx++] = h;                        // y
                va[idx++] = start + step * i; // z
            }
        }

        idx = 0;

        for (int i = 0; i < TILE_COUNT; i++) {
            for (int p = 0; p < TILE_COUNT; p++) {

                // vStart is the tile's near-left corner; with div 2 a row holds 3 vertices, so
                // tile (0,0) yields triangles (0,1,3) and (3,1,4).
                int vStart = i * (TILE_COUNT + 1) + p;

                ia[idx++] = vStart;
                ia[idx++] = vStart + 1;
                ia[idx++] = vStart + (TILE_COUNT + 1);

                ia[idx++] = vStart + (TILE_COUNT + 1);
                ia[idx++] = vStart + 1;
                ia[idx++] = vStart + (TILE_COUNT + 1) + 1;
            }
        }

        idx = 0;
        float t_step = 1f / (float) TILE_COUNT;
        for (int i = 0; i <= TILE_COUNT; i++) {
            for (int j = 0; j <= TILE_COUNT; j++) {
                t[idx++] = t_step * j;
                // V is flipped so row 0, at z = -s/2, gets V 1 and the last row gets V 0, while U
                // grows with x from 0 to 1.
                t[idx++] = 1f - t_step * i;
            }
        }
        return new Object3D(va, t, ia, 0);
    }

    /**
     * Zaladuj bitmapę z folderu assets
     *
     * @param name ścieżka w folderze assets
     * @return Bitmap
     */
    private Bitmap loadAssetBitmap(String name) {
        // Returns null if the asset cannot be opened or decoded; the exception is printed and the
        // stream is closed in finally.
        Bitmap bitmap = null;
        InputStream is = null;

        try {
            is = context.getAssets().open(name);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (Exception e) {
            }
        }

        return bitmap;
    }

    /**
     * Tworzy quad z pełnymi współrzędnymi tekstury
     *
     * @param w szerokość
     * @param h wysokość
     * @return Object3D
     */
    public static Object3D createQuadWithUv(float w, float h) {

        // Same vertex order as createQuad, with UVs spanning the whole texture: V 1 on the top
        // edge, V 0 on the bottom.
        float w2 = w / 2f;
        float h2 = h / 2f;
        float va[] = new float[]{
                -w2, h2, 0, w2, h2, 0,
                -w2, -h2, 0, w2, -h2, 0
        };
        int ia[] = {0, 1, 3, 0, 3, 2};
        // One UV pair per vertex: top-left (0,1), top-right (1,1), bottom-left (0,0), bottom-right
        // (1,0).
        float t[] = new float[]{
                0, 1, 1, 1,
                0, 0, 1, 0
        };

        return new Object3D(va, t, ia, 0);

    }

    /**
     * Loads one file from assets/textures with the same png flag and naming rule as loadTextures
     * and returns the registered name, which createShip passes to setTexture.
     */
    private String loadTexture(String s) {

        Bitmap bitmap = loadAssetBitmap("textures/" + s);
        Texture texture;
        if (s.endsWith("png"))
            texture = new Texture(bitmap, true);
        else
            texture = new Texture(bitmap, false);

        String name = s.substring(0, s.indexOf('.'));
        TextureManager.getInstance().addTexture(name, texture);
        texture.keepPixelData(false);
        bitmap.recycle();
        return name;
    }

    /**
     * Textures must load before the builders that call getTextureID or setTexture by name, and
     * shaders before createExplosions, which reads the "Explosion" shader from the map.
     */
    private void init() {
        explosionIndex = 0;
        shaders = new HashMap<>();
        loadTextures();
        loadShaders();
        createRing();
        createLightWall();
        loadDiamond();
        createPanel();
        createLaserEmitter();
        createBuildings();
        loadGateBoxes();
        createExplosions();
        createScoreEffect();
        loadGrabField();
        loadSonicWave();
        loadCrystal();
    }

    /**
     * Loads the bonus crystal model at scale 0.25 and keeps the first object in the file as the
     * template that getCrystal clones.
     */
    private void loadCrystal() {
        Object3D[] arr = null;
        try {
            InputStream is = context.getResources().openRawResource(R.raw.bonus_crystal);
            arr = Loader.load3DS(is, 0.25f);
            is.close();
        } catch (Exception e) {
        }
        // Lighting is set to 0 and setTransparency(-1) turns transparency off, the same settings
        // loadDiamond uses.
        Object3D crystalObj = arr[0];
        crystalObj.setLighting(0);
        crystalObj.setTransparency(-1);
        crystal = crystalObj;
    }

    /** Tworzy modele budynków*/
    private void createBuildings() {
        // Ten vertices describe the four sides of an 8 by 8 column from y 0 to y -80; vertices 8
        // and 9 repeat the positions of 0 and 3 so the last side can carry U 1 instead of U 0.
        float[] va = new float[]{
                -4, 0, -4, 4, 0, -4, 4, -80, -4, -4, -80, -4,
                -4, 0, 4, 4, 0, 4, 4, -80, 4, -4, -80, 4,
                -4, 0, -4, -4, -80, -4,
        };
        int[] ia = {
                0, 1, 3,
                1, 2, 3,
                2, 1, 5,
                2, 5, 6,
                6, 5, 4,
                6, 4, 7,
                8, 7, 4,
                8, 9, 7
        };
        // Each side spans a quarter of U. V reaches 80/18, about 4.44, so the texture repeats once
        // per 18 units along the 80-unit height.
        float[] t = new float[]{
                0, 80 / 18f, 0.25f, 80 / 18f, 0.25f, 0, 0, 0,
                0.75f, 80 / 18f, 0.5f, 80 / 18f, 0.5f, 0,
                0.75f, 0, 1, 80 / 18f, 1, 0
        };


        TextureManager tm = TextureManager.getInstance();

        // The roof is a single quad at y -80 that matches the far end of the walls, with UVs
        // covering the whole roof texture.
        float[] roofVa = new float[]{
                -4, -80, -4, 4, -80, -4, 4, -80, 4, -4, -80, 4
        };
        int[] roofIa = new int[]{
                0, 1, 3,
                1, 2, 3
        };
        float[] roofT = new float[]{
                0, 0, 1, 0, 1, 1, 0, 1
        };
        roof = new Object3D(roofVa, roofT, roofIa, tm.getTextureID("roof_tx"));
        windows = new Object3D(va, t, ia, tm.getTextureID("windows_tx"));
    }

    /**
     * Loads the diamond model at scale 0.16 and keeps the first object as the template returned as
     * clones by getDiamond.
     */
    private void loadDiamond() {
        Object3D[] arr = null;

        try {
            InputStream is = context.getResources().openRawResource(R.raw.diamond);
            arr = Loader.load3DS(is, 0.16f);
            is.close();
        } catch (Exception e) {
        }

        Object3D diamondObj = arr[0];
        diamondObj.setLighting(0);
        diamondObj.setTransparency(-1);
        diamond = diamondObj;
    }

    /** Zaladuj obiekty eksplozji*/
    private void createExplosions() {
        // The first explosion is built with the "Explosion" shader and the other four are copies
        // of it, so all five start out identical.
        explosions = new Explosion[5];
        explosions[0] = new Explosion(25, getShader("Explosion"));
        for (int i = 1; i < explosions.length; i++) {
            explosions[i] = (Explosion) explosions[0].copy();
        }
    }


    /** Laduje modele plansz i linii bramek*/
    private void loadGateBoxes() {
        // The gate file holds objects named "box<N>_..." and "line<N>_..."; each goes to its own
        // array slot by the number in its name.
        Object3D[] arr = null;

        try {
            InputStream is = context.getResources().openRawResource(R.raw.gg3);
            arr = Loader.load3DS(is, 1f);
            is.close();
        } catch (Exception e) {
        }

        // Each array gets half the loaded object count, so the file is expected to hold the same
        // number of boxes and lines, numbered from 0.
        boxes = new Object3D[arr.length / 2];
        lines = new Object3D[arr.length / 2];

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].getName().startsWith("box")) {
                // The digits between the prefix and the first underscore give the slot; e.g.
                // "box2_a" gives substring(3, 4) = "2", slot 2.
                int index = Integer.parseInt(arr[i].getName().substring(3, arr[i].getName().indexOf('_')));
                boxes[index] = arr[i];
                boxes[index].setTexture("gg_line_tx");
                boxes[index].setTransparency(15);
                boxes[index].setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
                boxes[index].setCulling(false);
            } else if (arr[i].getName().startsWith("line")) {
                int index = Integer.parseInt(arr[i].getName().substring(4, arr[i].getName().indexOf('_')));
                lines[index] = arr[i];
                // rotateMesh applies the half turn about Y to the mesh data itself, so later
                // transforms of the line start from the turned geometry.
                lines[index].rotateY((float) Math.PI);
                lines[index].rotateMesh();
                arr[i].setTransparency(-1);
            }
        }
        // After the loop, box 0 is switched from the additive line texture to the opaque "gg_tx"
        // texture.
        boxes[0].setTexture("gg_tx");
        boxes[0].setTransparency(-1);
    }

    /** Laduje obiekt pola unoszenia*/
    private void loadGrabField() {
        // Loads the grab field model and sets it up as a two-sided, unlit, additive object with
        // the grab_field_tx texture; getGrabField clones it.
        Object3D[] arr = null;
        try {
            InputStream is = context.getResources().openRawResource(R.raw.grab_field);
            arr = Loader.load3DS(is, 1f);
            is.close();
        } catch (Exception e) {
        }
        Object3D grabFieldObject = arr[0];
        grabFieldObject.setLighting(0);
        grabFieldObject.setCulling(false);
        grabFieldObject.setTransparency(15);
        grabFieldObject.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
        grabFieldObject.setTexture("grab_field_tx");
        grabField = grabFieldObject;
    }

    /**Tworzy emiter lasera*/
    private void createLaserEmitter() {
        // The beam is a 0.4 by 200 rectangle, two-sided and additive, so it shows from both sides
        // and brightens whatever is behind it.
        Object3D lasera = createRectangle(0.4f, 200);
        lasera.setTexture("laser_green_tx");
        lasera.setTransparency(16);
        lasera.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
        lasera.setCulling(false);
        lasera.setLighting(0);

        // The dummy serves as the group's parent; ObjectTriple keeps it with the beam and the
        // emitter model so getEmitter can copy all three together.
        Object3D dummy = Object3D.createDummyObj();
        Object3D emiter = null;

        try {
            InputStream is = context.getResources().openRawResource(R.raw.emiter);
            Object3D[] arr = Loader.load3DS(is, 0.05f);
            is.close();
            emiter = arr[0];
        } catch (Exception e) {
        }
        emiter.setTexture("emiter_tx");
        emitter = new ObjectTriple(dummy, lasera, emiter);
    }

    /**Tworzy obiekt3D blokady*/
    private void createLightWall() {

        // The wall lies in the plane x = 0, 28 units along z and 14 units along y, and is
        // two-sided so it shows from either side.
        float[] va = {0, -7, -14, 0, 7, -14,
                0, 7, 14, 0, -7, 14};
        float[] t = {0, 0, 0, 1, 1, 1, 1, 0};
        int[] ia = {0, 2, 1, 0, 3, 2};

        TextureManager tm = TextureManager.getInstance();
        lightWall = new Object3D(va, t, ia, tm.getTextureID("light_wall1"));
        lightWall.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
        lightWall.setTransparency(15);
        lightWall.setLighting(1);
        lightWall.setCulling(false);
    }


    /** Tworzy panel kuli*/
    private void createPanel() {
        // A 2.9 by 2.9 square with texture id 0 and an additional colour; createPanelSphere passes
        // it to ParticleSphere instead of handing it out directly.
        float[] va = {-1.45f, -1.45f, 0, -1.45f, 1.45f, 0,
                1.45f, 1.45f, 0, 1.45f, -1.45f, 0};
        float[] t = {0, 0, 0, 1, 1, 1, 1, 0};
        int[] ia = {0, 2, 1, 0, 3, 2};
        panel = new Object3D(va, t, ia, 0);
        panel.setLighting(0);
        panel.setCulling(false);
        panel.setAdditionalColor(new RGBColor(100, 32, 155));
    }

    /** Tworzy ring intro*/
    private void createRing() {
        // A 24 by 24 additive quad using ring2_tx, built once and handed out as clones by getRing.
        float[] va = {-12, -12, 0, -12, 12, 0,
                12, 12, 0, 12, -12, 0};
        float[] t = {0, 0, 0, 1, 1, 1, 1, 0};
        int[] ia = {0, 2, 1, 0, 3, 2};
        TextureManager tm = TextureManager.getInstance();
        ring = new Object3D(va, t, ia, tm.getTextureID("ring2_tx"));
        ring.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
        ring.setTransparency(8);
        ring.setLighting(1);
        ring.setCulling(false);
    }


    /** Tworzy Score Effect obiekt3D*/
    private void createScoreEffect() {
        // A 1.28 by 0.64 quad with full UVs, textured with score_1000_tx and wrapped in the Lane
        // that plays the animation below.
        Object3D sprite = SceneUtil.createQuadWithUv(1.28f, 0.64f);

        sprite.setTexture("score_1000_tx");
        sprite.setTransparency(15);
        sprite.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
        sprite.setLighting(1);
        scoreEffect = new Lane(sprite);

        // Two transform keys at times 0 and 1000 move from values {0, 1.25, 10} to {0, -0.5, 1};
        // the second key has type 1, the first type 0.
        PathShape path = new PathShape();
        Keyframe key = new Keyframe();
        key.type = 0;
        key.time = 0;
        key.values = new float[]{0, 1.25f, 10};
        path.addTransformKey(key);

        key = new Keyframe();
        key.type = 1;
        key.time = 1000;
        key.values = new float[]{0, -0.5f, 1};
        path.addTransformKey(key);

        // Appearance keeps its last value at 16 from time 0 through 700, then a type 3 key at 1000
        // brings all four values to 0.
        key = new Keyframe();
        key.type = 0;
        key.time = 0;
        key.values = new float[]{0, 0, 0, 16};
        path.addAppearanceKey(key);

        key = new Keyframe();
        key.type = 0;
        key.time = 700;
        key.values = new float[]{0, 0, 0, 16};
        path.addAppearanceKey(key);

        key = new Keyframe();
        key.type = 3;
        key.time = 1000;
        key.values = new float[]{0, 0, 0, 0};
        path.addAppearanceKey(key);

        // The path is attached before the sequence is chosen and playback enabled, so the Lane
        // starts playing on the path it was given.
        scoreEffect.setPath(path);
        scoreEffect.setSequence(0, false);
        scoreEffect.setPlaying(true);
    }

    /** Zaladuj model efektu mocy Sonic wave*/
    private void loadSonicWave() {
        // Loads the sonic wave model and sets it up like the grab field: unlit, two-sided,
        // additive, with its own texture.
        Object3D[] objects = null;
        try {
            InputStream is = context.getResources().openRawResource(R.raw.sonic_wave);
            objects = Loader.load3DS(is, 1f);
            is.close();
        } catch (Exception e) {

        }

        Object3D sonicWaveObject = objects[0];
        sonicWaveObject.setLighting(0);
        sonicWaveObject.setCulling(false);
        sonicWaveObject.setTransparency(15);
        sonicWaveObject.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
        sonicWaveObject.setTexture("sonic_wave_tx");
        sonicWave = sonicWaveObject;
    }


    /**
     * Each entry pairs a vertex and fragment raw resource under a fixed key; later puts with the
     * same key would replace earlier ones.
     */
    private void loadShaders() {
        GLSLShader shader = loadShader(R.raw.texture_mix_vp, R.raw.texture_mix_fp);
        shaders.put("TrackShader", shader);


        shader = loadShader(R.raw.animated_texture_vp, R.raw.animated_texture_fp);
        shaders.put("TextureScroll", shader);

        shader = loadShader(R.raw.color_shininess_vp, R.raw.color_shininess_fp);
        shaders.put("ColorShininess", shader);

        shader = loadShader(R.raw.panel_sphere_vp, R.raw.panel_sphere_fp);
        shaders.put("PanelSphere", shader);

        shader = loadShader(R.raw.mesh_wave_vp, R.raw.mesh_wave_fp);
        shaders.put("GridWave", shader);

        shader = loadShader(R.raw.texture_add_vp, R.raw.texture_add_fp);
        shaders.put("TextureAdd", shader);

        shader = loadShader(R.raw.sine_line_vp, R.raw.sine_line_fp);
        shaders.put("SineLine", shader);

        shader = loadShader(R.raw.color_no_shininess_vp, R.raw.color_no_shininess_fp);
        shaders.put("Color", shader);

        shader = loadShader(R.raw.particle_vp, R.raw.particle_fp);
        shaders.put("Explosion", shader);

        shader = loadShader(R.raw.laser_vp, R.raw.laser_fp);
        shaders.put("Laser", shader);

        shader = loadShader(R.raw.neon_tunnel_vp, R.raw.neon_tunnel_fp);
        shaders.put("Tunnel", shader);
    }

    /**
     * Returns null for a name not registered in loadShaders, since it is a plain HashMap lookup.
     */
    public GLSLShader getShader(String name) {
        return shaders.get(name);
    }

    public Object3D getCrystal() {
        return crystal.cloneObject();
    }

    /**
     * An a by a square in the XY plane, built with the same vertex order, UVs and index order as
     * createRectangle and the template quads.
     */
    public Object3D createSquare(float a) {
        float hs = a / 2f;
        float va[] = {-hs, -hs, 0, -hs, hs, 0,
                hs, hs, 0, hs, -hs, 0};
        float t[] = {0, 0, 0, 1, 1, 1, 1, 0};
        int ia[] = {0, 2, 1, 0, 3, 2};
        Object3D square = new Object3D(va, t, ia, 0);
        square.setLighting(1);
        return square;
    }


    /**
     * Vertices run bottom-left, top-left, top-right, bottom-right with UVs (0,0), (0,1), (1,1),
     * (1,0); triangles (0,2,1) and (0,3,2).
     */
    public Object3D createRectangle(float w, float h) {
        h = h / 2f;
        w = w / 2f;
        float va[] = new float[]{-w, -h, 0, -w, h, 0, w, h, 0, w, -h, 0};
        float t[] = {0, 0, 0, 1, 1, 1, 1, 0};
        int ia[] = {0, 2, 1, 0, 3, 2};
        Object3D rectangle = new Object3D(va, t, ia, 0);
        rectangle.setLighting(1);
        return rectangle;
    }

    /** Tworzy pare okien i dachu do budynkow*/
    public ObjectPair createWindowPair(World world) {
        // Clones both building templates, adds the clones to the given world and returns them as a
        // pair for the caller to position.
        Object3D wind = windows.cloneObject();
        Object3D roof = this.roof.cloneObject();
        wind.setLighting(0);
        roof.setLighting(0);
        world.addObject(wind);
        world.addObject(roof);
        return new ObjectPair(wind, roof);
    }

    /** Dodaj obiekty eksplozji do sceny*/
    public void addExplosions(World world, Scene scene) {
        // Each pooled explosion starts hidden and inactive and is registered with both the world
        // and the scene, so nextExplosion can later hand it out ready to show.
        for (Explosion e : explosions) {
            e.setVisible(false);
            e.setActive(false);
            e.addToWorld(world);
            scene.addSprite(e);
        }
    }

    /**
     * Tworzy model statku
     *
     * @param index indeks modelu statku do utworzenia
     * @param world świat dla statków
     * @return Object3D tablica (obiekt nadrzędny; model statku; laser)
     */
    public Object3D[] createShip(int index, World world) {
        // texts and ids are parallel arrays, so index must be 0 to 5 and picks a model and its
        // texture together.
        String texts[] = {
                "ship_1_tx.jpg", "ship_3_tx.jpg",
                "ship_5_tx.jpg", "ship_6_tx.jpg",
                "ship_7_tx.jpg", "ship_2_tx.jpg"
        };
        int ids[] = {
                R.raw.ship_1, R.raw.ship_3, R.raw.ship_5,
                R.raw.ship_6, R.raw.ship_7, R.raw.ship_2_emiter
        };
        Object3D o[] = null;

        // Laduj model statku
        try {
            InputStream is = context.getResources().openRawResource(ids[index]);
            o = Loader.load3DS(is, 1f);
            is.close();

        } catch (Exception e) {
        }

        // Laduj teksture
        String sName = loadTexture(texts[index]);
        // The first object from the ship file becomes the visible model, with lighting 0, the
        // texture loaded just above, and transparency turned off.
        Object3D shipModel = o[0];
        shipModel.setLighting(0);
        shipModel.setTexture(sName);
        shipModel.setTransparency(-1);

        Object3D laser = createRectangle(0.4f, 20);

        // Even indices get the purple beam and odd indices the green one.
        laser.setTexture(index % 2 == 0 ? "laser_purple2_tx" : "laser_green2_tx");
        laser.setTransparency(16);
        laser.setTransparencyMode(Object3D.TRANSPARENCY_MODE_ADD);
        // The 20-unit beam is turned a quarter turn about X so its length runs along Z, then
        // shifted 0.8 along -Y and 11 along Z.
        laser.rotateX((float) Math.PI / 2f);
        laser.translate(0, -0.8f, 11);
        laser.setCulling(false);

        // A dummy parent holds both the model and the beam, so moving it moves both; all three
        // objects are added to the world.
        Object3D shipObject = Object3D.createDummyObj();
        shipObject.addChild(shipModel);
        shipObject.addChild(laser);
        world.addObject(shipModel);
        world.addObject(laser);
        world.addObject(shipObject);

        return new Object3D[]{shipObject, shipModel, laser};
    }

    public Object3D getDiamond() {
        return diamond.cloneObject();
    }

    /** Zwraca nastepna eksplozje*/
    public Sprite nextExplosion() {
        // Increments before reading and wraps at the pool size, so the slots cycle 1, 2, 3, 4, 0,
        // 1 across calls.
        explosionIndex++;
        if (explosionIndex >= explosions.length)
            explosionIndex = 0;
        return explosions[explosionIndex];
    }

    /**
     * Returns the shared array, not clones, so changes made by the caller affect the objects every
     * other caller sees.
     */
    public Object3D[] getBoxes() {
        return boxes;
    }

    public Object3D[] getLines() {
        return lines;
    }

    public Object3D getGrabField() {
        return grabField.cloneObject();
    }

    /**
     * Each call returns a new copy of the emitter group built in createLaserEmitter.
     */
    public ObjectTriple getEmitter() {
        return emitter.copy();
    }

    public Object3D getLightWall() {
        return lightWall.cloneObject();
    }

    public Object3D getRing() {
        return ring.cloneObject();
    }

    /**
     * Always the same Lane instance, unlike the cloning getters.
     */
    public Sprite getScoreEffect() {
        return scoreEffect;
    }

    public Object3D getSonicWave() {
        return sonicWave.cloneObject();
    }

    /**
     * Builds a new ParticleSphere on each call from the panel template, the value 5.8 and the
     * "PanelSphere" shader.
     */
    public ParticleSphere createPanelSphere() {
        return new ParticleSphere(panel, 5.8f, shaders.get("PanelSphere"));
    }
}
