/*
 * Holds an int as two copies, each offset by its own random amount below 100000, so value =
 * hiddenValue + randomKey = hiddenCheck + randomSalt. get and set check that both copies still
 * agree and throw if not; add and subtract first draw new offsets and then shift both copies by
 * the same amount.
 */
package app.bounds;

import java.util.Random;

public class ProtectedInt
{
	private static final Random RANDOM = new java.util.Random(System.currentTimeMillis());

	private int randomKey;
	private int randomSalt;

    public int hiddenValue;
	private int hiddenCheck;
	
	public ProtectedInt(){
		this(0);
	}
	
	public ProtectedInt(int value)
	{
		randomKey = RANDOM.nextInt(100000);
		randomSalt = RANDOM.nextInt(100000);
		hiddenValue = value - randomKey;
		hiddenCheck = value - randomSalt;
	}
	
	private synchronized void verify() {
        // A direct write to the public hiddenValue breaks this equality. Overflow wraps the same
        // way on both sides, so it still passes the check.
        if((hiddenValue + randomKey) != (hiddenCheck + randomSalt)) {
            throw new RuntimeException("data modified");
        }
    }

    // 重新生成随机的key和salt，并按新值重新存储当前数据
	private synchronized void rotateKeys() {
        int v = get();
        randomKey = RANDOM.nextInt(100000);
        randomSalt = RANDOM.nextInt(100000);
		hiddenValue = v - randomKey;
		hiddenCheck = v - randomSalt;
    }
	
	public void add(int addend) {
		rotateKeys();
		hiddenValue += addend;
		hiddenCheck += addend;
	}
	
	public synchronized int get() {
		verify();
		return hiddenValue + randomKey;
	}
	
	public void subtract(int subtrahend) {
		rotateKeys();
		hiddenValue -= subtrahend;
		hiddenCheck -= subtrahend;
	}
	
	public synchronized void set(int value)
	{
		verify();
		hiddenValue = value - randomKey;
		hiddenCheck = value - randomSalt;
	}
	
	@Override
	public String toString() {
        return String.valueOf(get());
    }
}
