package app.resources;

/**
 * 资源 ID 常量。
 */
public final class ResourceIds {

    /**
     * A fixed integer used directly; it is not looked up by name.
     */
    public static final int layoutId = 2131296795;
}
