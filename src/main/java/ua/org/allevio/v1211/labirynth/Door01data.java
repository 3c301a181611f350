/*
 * Holds mesh data for a thin square slab: eight corners spanning x and y from -1 to 1 and z from 0
 * to 0.1, six triangles built from them, and texture coordinates for their corners.
 */
package ua.org.allevio.v1211.labirynth;

public class Door01data
{

    /**
     * Equals the number of rows in treugs.
     */
    public static final int num_treug=6;

    public static final float[][] vertic={
            {-1.000000f, 1.000000f, 0.000000f},
            {1.000000f, -1.000000f, -0.000000f},
            {1.000000f, 1.000000f, 0.000000f},
            {1.000000f, 1.000000f, 0.100000f},
            {-1.000000f, 1.000000f, 0.100000f},
            {1.000000f, -1.000000f, 0.100000f},
            {-1.000000f, -1.000000f, -0.000000f},
            {-1.000000f, -1.000000f, 0.100000f}};

    /**
     * Each row gives three corners as (vertex number, texture number) pairs counted from 1, so
     * {1,1,2,2,3,3} joins vertic[0], vertic[1] and vertic[2] with ver_textures[0], [1] and [2].
     */
    public static final int[][] treugs={
            {1,1,2,2,3,3},
            {4,3,5,1,6,2},
            {2,2,1,1,7,4},
            {6,2,5,1,8,4},
            {5,5,7,6,8,7},
            {1,8,7,6,5,5}};

    /**
     * Each u,v pair is picked by the second number of a pair in treugs.
     */
    public static final float[][] ver_textures={
            {0.000000000f, 1.000000000f},
            {1.000000000f, 0.000000000f},
            {1.000000000f, 1.000000000f},
            {0.000000000f, 0.000000000f},
            {0.858345f, 0.136835f},
            {0.423566f, 0.194074f},
            {0.421991f, 0.136834f},
            {0.859921f, 0.194074f}};



}
