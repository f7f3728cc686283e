package zenvetra.library.common.map;

/**
 * ThirdLocationListener的通知对象
 */
public interface ThirdLocationNotify {
}
