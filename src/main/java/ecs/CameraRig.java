package ecs;

/**
 * The world's camera rig, handed to systems by World.getCameraRig().
 */
public class CameraRig {
}
