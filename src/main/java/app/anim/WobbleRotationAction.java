/*
 * Swings an actor's rotation sinusoidally around its starting angle and puts that exact angle back
 * when the action ends.
 */
package app.anim;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;

public class WobbleRotationAction extends TemporalAction
{
	public float amplitude = 30;
	public float frequency = MathUtils.PI2 * 2;

	float startRotation;

	@Override
	protected void begin()
	{
		super.begin();
		startRotation = this.getActor().getRotation();
	}

	@Override
	protected void end()
	{
		super.end();

		this.getActor().setRotation(startRotation);
	}

	@Override
	protected void update(float percent)
	{
		// The default frequency of 2π·2 gives two full swings of ±amplitude degrees as percent
		// runs from 0 to 1.
		float dr = MathUtils.sin(percent * this.frequency) * this.amplitude;
		float rotation = startRotation + dr;
		this.getActor().setRotation(rotation);
	}
}
