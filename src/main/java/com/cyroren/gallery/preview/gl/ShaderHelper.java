package com.cyroren.gallery.preview.gl;

import static android.opengl.GLES20.GL_COMPILE_STATUS;
import static android.opengl.GLES20.GL_FRAGMENT_SHADER;
import static android.opengl.GLES20.GL_LINK_STATUS;
import static android.opengl.GLES20.GL_VALIDATE_STATUS;
import static android.opengl.GLES20.GL_VERTEX_SHADER;
import static android.opengl.GLES20.glAttachShader;
import static android.opengl.GLES20.glCompileShader;
import static android.opengl.GLES20.glCreateProgram;
import static android.opengl.GLES20.glCreateShader;
import static android.opengl.GLES20.glDeleteProgram;
import static android.opengl.GLES20.glDeleteShader;
import static android.opengl.GLES20.glGetProgramInfoLog;
import static android.opengl.GLES20.glGetProgramiv;
import static android.opengl.GLES20.glGetShaderiv;
import static android.opengl.GLES20.glLinkProgram;
import static android.opengl.GLES20.glShaderSource;
import static android.opengl.GLES20.glValidateProgram;

import android.util.Log;

/**
 * Helper class that provides functions to compile vertex and fragment shaders,
 * and link them together to make a program.
 */
public class ShaderHelper {
	private static final String TAG = "ShaderHelper";
	
	// 编译成顶点着色器
	public static int compileVertexShader(String shaderCode) {
		return compileShader(GL_VERTEX_SHADER, shaderCode);
	}
	
	// 编译成片段着色器
	public static int compileFragmentShader(String shaderCode) {
		return compileShader(GL_FRAGMENT_SHADER, shaderCode);
	}
	
	/**
	 * 生成shader, 
	 * @param type  GL_FRAGMENT_SHADER-片段着色器, GL_VERTEX_SHADER-顶点着色器  
	 * @param shaderCode 着色器脚本,比如 顶点着色器,片段着色器的脚本
	 * @return int shaderId shader编号,链接成program需要带上该编号的shader
	 */
	private static int compileShader(int type, String shaderCode) {
		// Create a new shader object.
		final int shaderObjectId = glCreateShader(type);
		// 创建失败时返回0
		if (shaderObjectId == 0) {
			// Every caller treats 0 as failure. Nothing is logged here.
			return 0;
		}

		// Pass in the shader source.
		glShaderSource(shaderObjectId, shaderCode);
		// Compile the shader.
		glCompileShader(shaderObjectId);
		
		// Get the compilation status.
		final int[] compileStatus = new int[1];
		// The compile info log is never read, so a failed compile gives only 0.
		glGetShaderiv(shaderObjectId, GL_COMPILE_STATUS, compileStatus, 0);

		// Verify the compile status.
		if (compileStatus[0] == 0) {
			// If it failed, delete the shader object.
			glDeleteShader(shaderObjectId);
			// Deleting the shader here keeps a failed one from staying alive. The caller gets 0
			// and passes it on to linkProgram as is.
			return 0;
		}
		return shaderObjectId;
	}
	
	/**
	 * 将片段着色器和顶点着色器链接成一个可执行的program
	 * @param vertexShaderId 顶点着色器id
	 * @param fragmentShaderId 片段着色器id
	 * @return int programId 
	 */
	public static int linkProgram(int vertexShaderId, int fragmentShaderId) {
		// Create a new program object.
		final int programObjectId = glCreateProgram();

		if (programObjectId == 0) {
			// 创建失败时返回0
			return 0;
		}

		// Attach shaders to the program
		glAttachShader(programObjectId, vertexShaderId);
		// Ids are attached as given, including 0 from a failed compile. Linking then fails and 0
		// is returned.
		glAttachShader(programObjectId, fragmentShaderId);

		// Link them together
		glLinkProgram(programObjectId);
		// Get the link status.
		final int[] linkStatus = new int[1];
		glGetProgramiv(programObjectId, GL_LINK_STATUS, linkStatus, 0);

		if (linkStatus[0] == 0) { 
			// If it failed, delete the program object.
			glDeleteProgram(programObjectId);
			// On failure only the program is deleted. The shader objects are left to the caller.
			return 0;
		}
		// Return the program object ID.
		return programObjectId;
	}

	// 校验链接是否成功以及是否可以执行
	public static boolean validateProgram(int programObjectId) {
		// Validate the program.
		glValidateProgram(programObjectId);
		final int[] validateStatus = new int[1];
		glGetProgramiv(programObjectId, GL_VALIDATE_STATUS, validateStatus, 0);
		// Logs at verbose level whatever the outcome, together with the program info log.
		Log.v(TAG, "Results of validating program: " + validateStatus[0]
				+ "\nLog:" + glGetProgramInfoLog(programObjectId));

		// GL reports false as 0, so any nonzero status counts as valid.
		return validateStatus[0] != 0;
	}

	/**
	 * 将源码编译成顶点着色器，片段着色器,并链接成一个可执行的program
	 * @param vertexShaderCode 顶点着色器脚本
	 * @param fragmentShaderCode 片段着色器脚本
	 */
	public static int createProgram(String vertexShaderCode,
			String fragmentShaderCode) {

		int vertexShaderId = compileVertexShader(vertexShaderCode);
		int fragmentShaderId = compileFragmentShader(fragmentShaderCode);
		// Returns 0 if either compile or the link failed. The shader ids are not returned and the
		// shaders are not deleted here.
		return linkProgram(vertexShaderId, fragmentShaderId);
	}
}
