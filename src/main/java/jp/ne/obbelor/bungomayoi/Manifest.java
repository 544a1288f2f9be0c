/*
 * Exposes the C2D_MESSAGE permission string as a compile-time constant under Manifest.permission.
 */
package jp.ne.obbelor.bungomayoi;

/**
 * AndroidManifest.xmlの内容をソースコード内に定義
 */
public final class Manifest {
	
	public static final class permission {

		public static final String C2D_MESSAGE = "jp.ne.obbelor.bungotales.permission.C2D_MESSAGE";
	}
}
