package support;

/**
 * The player support service; GameApp keeps the one instance from the ServiceLocator for the
 * time the app runs.
 */
public class SupportService {
}
