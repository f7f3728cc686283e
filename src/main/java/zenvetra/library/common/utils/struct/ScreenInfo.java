/*
 * Plain holder for screen width, height and dpi, all starting at zero.
 */
package zenvetra.library.common.utils.struct;

public class ScreenInfo {
	public int _width;
	public int _height;
	public int _dpi;
}
