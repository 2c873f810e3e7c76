package com.welrator.util;

import java.util.Random;

public class TokenBucket {
	/**
	 * 一个MTU包的长度
	 */
	long mtuSize;
	/**
	 * 有效发送速度
	 */
	long bpsRate;
	/**
	 * 上次发送数据包的时间
	 */
	long lastTime;
	/**
	 * 桶的大小
	 */
	long bucket;
	/**
	 * 桶的最多容量
	 */
	long maxBucket;
	/**
	 * 最大的误差误差时间，单位：毫秒
	 */
	final static long MAX_ERROR = 32;

	/**
	 * 构造函数
	 * @param _mtuSize MTU的大小
	 * @param _bpsRate 带宽
	 */
	public TokenBucket(int _mtuSize, int _bpsRate) {
		// Stores sizes shifted left by 10 to keep fractional bytes, so delta * bpsRate / 1000 does
		// not drop small refills. Example: 200 becomes 204800.
		mtuSize = (long) _mtuSize << 10;
		bpsRate = (long) _bpsRate << 10;
		// The bucket holds at least one full MTU, so any valid packet can go out eventually even
		// when the rate is below the MTU.
		if (mtuSize > bpsRate)
			maxBucket = mtuSize;
		else
			maxBucket = bpsRate;
		lastTime = System.currentTimeMillis();
		bucket = maxBucket;
	}
	/**
	 * 查询发送packetSize个字节时应该延迟的毫秒时间
	 * @param now 查询是的当前时间
	 * @param packetSize 发送Packet的大小
	 * @return 应该延迟的毫秒段时间
	 */
	public synchronized long getSendDelay(long now, int packetSize) {
		/*
		 * 把packetSize LeftShift10 <=> packetSize * 1024
		 */
		long size = (long) packetSize << 10;
		// Rejects packets that are empty or larger than the MTU, because those could never fit in
		// the bucket.
		if (size <= 0 || size > mtuSize)
			throw new NullPointerException("invalid packetSize=" + packetSize);
		long delta = now - lastTime;
		// A clock that moves backwards counts as no time passed, so the bucket is never drained by
		// it.
		if (delta < 0)
			delta = 0;
		long tmpbucket = bucket + (delta * bpsRate / 1000); //当前时间可以传出的数据量
		if (tmpbucket > maxBucket)
			tmpbucket = maxBucket;
		if (tmpbucket >= size)
			return 0;
		else
			return (((size - tmpbucket) * 1000) + (bpsRate >> 1)) / bpsRate; // 把缺少的数据量转化成毫秒
	}

	public long getSendDelay(int packetSize) {
		return getSendDelay(System.currentTimeMillis(), packetSize);
	}

	/**
	 * 发送成功
	 * @param sendTime 实际发送时间
	 * @param packetSize 数据大小
	 */
	public synchronized void onSend(long sendTime, int packetSize) {
		long size = (long) packetSize << 10;
		long delta = sendTime - lastTime;
		if (delta < 0)
			delta = 0;
		bucket += (delta * bpsRate / 1000); //增加可发送数据量
		if (bucket > maxBucket)
			bucket = maxBucket;
		// lastTime only moves forward here; getSendDelay reads it and leaves the bucket unchanged.
		lastTime = sendTime;
		bucket -= size;
		// Lets the bucket go up to MAX_ERROR ms of bytes into debt, since the actual send may come
		// later than planned. Past that it logs the debt in ms and holds it at that limit.
		long maxDebt = MAX_ERROR * bpsRate / 1000;
		if (bucket < -maxDebt) {
			System.out.println("error=" + Long.toString(-bucket * 1000 / bpsRate) + "ms.");
			bucket = -maxDebt;
		}
	}

	public void onSend(int packetSize) {
		onSend(System.currentTimeMillis(), packetSize);
	}

	public static void main(String[] args) {
		int mtuSize = 200;
		int minPacketSize = 100;
		int bpsRate = 9600;
		TokenBucket bucket = new TokenBucket(mtuSize, bpsRate);
		Random random = new Random();
		int cnt = 5000;
		int total = 0;
		long beg = System.currentTimeMillis();
		while (cnt-- > 0) {
			int size = minPacketSize + random.nextInt(mtuSize - minPacketSize);
			long now = System.currentTimeMillis();
			long delay = bucket.getSendDelay(now, size);
			if (delay > 0)
				try {
					Thread.sleep(delay);
				} catch (InterruptedException ie) {
					return;
				}
			bucket.onSend(size);
			total += size;
			System.out.println("Send delayed by " + delay + "ms, size=" + size);
		}
		long end = System.currentTimeMillis();
		System.out.println("Send total=" + total + " bytes for " + (end - beg)
				+ " millis. BytesPerSecond=" + total * 1000 / (end - beg));
	}
}
