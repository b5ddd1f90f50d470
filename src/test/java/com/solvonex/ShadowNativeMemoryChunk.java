package com.solvonex;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The app's host: Fresco 0.9.0 keeps fetched images in native memory through its Android-only
 * libimagepipeline; here that memory is Java arrays, so images the app loads are decoded and shown
 * as on a device. A pointer is a chunk's number in the high 32 bits and an offset in the low ones.
 */
@Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
public class ShadowNativeMemoryChunk {
	private static final Map<Long, byte[]> CHUNKS = new ConcurrentHashMap<>();
	private static final AtomicLong NEXT = new AtomicLong();

	@Implementation
	protected static void __staticInitializer__() {
	}

	private static byte[] chunk(long ptr) {
		return CHUNKS.get(ptr >>> 32);
	}

	private static int offset(long ptr) {
		return (int) (ptr & 0xffffffffL);
	}

	@Implementation
	protected static long nativeAllocate(int size) {
		long id = NEXT.incrementAndGet();
		CHUNKS.put(id, new byte[size]);
		return id << 32;
	}

	@Implementation
	protected static void nativeFree(long ptr) {
		CHUNKS.remove(ptr >>> 32);
	}

	@Implementation
	protected static void nativeCopyToByteArray(long from, byte[] to, int offset, int count) {
		System.arraycopy(chunk(from), offset(from), to, offset, count);
	}

	@Implementation
	protected static void nativeCopyFromByteArray(long to, byte[] from, int offset, int count) {
		System.arraycopy(from, offset, chunk(to), offset(to), count);
	}

	@Implementation
	protected static void nativeMemcpy(long to, long from, int count) {
		System.arraycopy(chunk(from), offset(from), chunk(to), offset(to), count);
	}

	@Implementation
	protected static byte nativeReadByte(long from) {
		return chunk(from)[offset(from)];
	}
}
