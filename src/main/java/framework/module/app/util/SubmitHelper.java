package framework.module.app.util;

/**
 * Type of PinYinChildFragment's submitHelper field; nothing reads or calls it.
 */
public class SubmitHelper {
}
