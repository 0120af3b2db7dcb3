/*
 * Long counterpart of the offset-pair store: the value is hiddenValue + randomKey and must equal
 * hiddenCheck + randomSalt, with the keys drawn from the full long range.
 */
package app.bounds;

import java.util.Random;

public class ProtectedLong
{
	private static final Random RANDOM = new Random(System.currentTimeMillis());

	private long randomKey;
	private long randomSalt;

    public long hiddenValue;
	private long hiddenCheck;

	public ProtectedLong(){
		this(0);
	}
	
	public ProtectedLong(long value)
	{
		randomKey = RANDOM.nextLong();
		randomSalt = RANDOM.nextLong();
		hiddenValue = value - randomKey;
		hiddenCheck = value - randomSalt;
	}

	private synchronized void verify() {
        if((hiddenValue + randomKey) != (hiddenCheck + randomSalt)) {
            throw new RuntimeException("data modified");
        }
    }

    // 重新生成随机的key和salt，并按新值重新存储当前数据
	private synchronized void rotateKeys() {
        // Reading through get checks the old pair before it is stored again; with full-range keys
        // the subtractions often wrap, and this cancels out when the key is added back.
        long v = get();
		randomKey = RANDOM.nextLong();
		randomSalt = RANDOM.nextLong();
		hiddenValue = v - randomKey;
		hiddenCheck = v - randomSalt;
    }
	
	public void add(long addend) {
		rotateKeys();
		hiddenValue += addend;
		hiddenCheck += addend;
	}
	
	public synchronized long get() {
		verify();
		return hiddenValue + randomKey;
	}
	
	public void subtract(long subtrahend) {
		rotateKeys();
		hiddenValue -= subtrahend;
		hiddenCheck -= subtrahend;
	}
	
	public synchronized void set(long value)
	{
		// Checks the old pair before overwriting it, so a modified value is reported rather than
		// silently replaced.
		verify();
		hiddenValue = value - randomKey;
		hiddenCheck = value - randomSalt;
	}
	
	@Override
	public String toString() {
        return String.valueOf(get());
    }
	
}
