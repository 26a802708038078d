/*
 * Static helpers for OpenGL ES 2.0 setup. createProgram compiles both shaders through loadShader,
 * links them and returns the program id, or 0 when a compile, create or link step fails.
 * checkGlError turns any pending GL error into a RuntimeException. createFloatBuffer builds
 * native-order direct buffers for vertex data, and identityMatrix is a shared 4x4 identity filled
 * once when the class loads. Every GL call here needs a current EGL context on the calling thread.
 */
package com.fenvorio.WebeecamSDK;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtil {
    public static final float[]identityMatrix = new float[16];
    static{
        Matrix.setIdentityM(identityMatrix, 0);
    }
    public static int createProgram(String vertexSource, String fragmentSource){
        int vertexShader,fragmentShader;
        int program;
        int[] linkStatus=new int[1];

        vertexShader=loadShader(GLES20.GL_VERTEX_SHADER,vertexSource);
        // A 0 id means loadShader has already logged and deleted the failed shader.
        if(vertexShader==0){
            return 0;
        }
        fragmentShader=loadShader(GLES20.GL_FRAGMENT_SHADER,fragmentSource);
        if(fragmentShader==0){
            return 0;
        }

        program=GLES20.glCreateProgram();
        // A pending GL error throws here, before the zero check below is reached.
        checkGlError("glCreateProgram");
        if(program==0){
            if (WCS.debugLogging) {
                Log.e("WCS-GlUtil", "Error in creating shader program");
            }
            return 0;
        }

        GLES20.glAttachShader(program, vertexShader);
        checkGlError("glAttachShader");
        GLES20.glAttachShader(program, fragmentShader);
        checkGlError("glAttachShader");
        GLES20.glLinkProgram(program);
        // A link failure shows up only through GL_LINK_STATUS, not through glGetError.
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            if (WCS.debugLogging) {
                Log.e("WCS-GlUtil", "Error in linking program. Log info: ");
                Log.d("WCS-GlUtil", GLES20.glGetProgramInfoLog(program));
            }
            // The program is deleted and 0 is returned, the same failure value a bad shader gives.
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    public static FloatBuffer createFloatBuffer(float[] vertices) {
        // Allocate a direct ByteBuffer, using 4 bytes per float, and copy coords into it.
        ByteBuffer bb = ByteBuffer.allocateDirect(vertices.length * Float.BYTES);
        // Native byte order is needed because GL reads the buffer as raw memory.
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        // put leaves the position at the end; resetting it to 0 lets GL read from the first float.
        fb.put(vertices);
        ((Buffer) fb).position(0);
        return fb;
    }

    public static void checkLocation(int location, String label) {
        // GL returns -1 for attribute or uniform names it cannot find in the linked program.
        if (location < 0) {
            throw new RuntimeException("Unable to locate '" + label + "' in program");
        }
    }

    public static void checkGlError(String op) {
        // For example, GL_INVALID_VALUE after glAttachShader throws "glAttachShader: glError
        // 0x501".
        int ret = GLES20.glGetError();
        if (ret != 0) {
            String msg = op + ": glError 0x" + Integer.toHexString(ret);
            if (WCS.debugLogging) {
                Log.e("WCS-GlUtil", msg);
            }
            throw new RuntimeException(msg);
        }
    }

    public static int loadShader(int type, String source){
        int shader;
        int[] status=new int[1];
        if (WCS.debugLogging) {
            Log.d("WCS-GlUtil", "loadShader Invoked");
        }
        shader=GLES20.glCreateShader(type);
        checkGlError("glCreateShader type=" + type);
        GLES20.glShaderSource(shader,source);
        GLES20.glCompileShader(shader);
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 (GL_FALSE) means compilation failed; the info log is read before the
        // shader is deleted.
        if(status[0]==0){
            if (WCS.debugLogging) {
                Log.e("WCS-GlUtil", "Error in compiling "+type+": ");
                Log.e("WCS-GlUtil", " "+GLES20.glGetShaderInfoLog(shader));
            }
            GLES20.glDeleteShader(shader);
            shader=0;
        }else{
            if (WCS.debugLogging) {
                Log.d("WCS-GlUtil", "Shader compiled successfully");
            }
        }
        return shader;
    }

}
