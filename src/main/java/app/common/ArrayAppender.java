/*
 * Writes an element at index size, first copying into a larger array when the array is full.
 * Callers must keep the returned array, because it may be a new one.
 */
package app.common;

import java.util.Arrays;

/**
 * Appends to arrays that hold size elements, growing them when full.
 */
abstract class ArrayAppender {
    static int[] appendInt(int[] array, int size, int element) {
        if (size + 1 > array.length) {
            array = Arrays.copyOf(array, growSize(size));
        }
        array[size] = element;
        return array;
    }

    static <T> T[] append(T[] array, int size, T element) {
        if (size + 1 > array.length) {
            array = Arrays.copyOf(array, growSize(size));
        }
        array[size] = element;
        return array;
    }

    private static int growSize(int size) {
        // Capacity jumps to 8 while size is 4 or less, then doubles; for example, a full array of
        // size 8 grows to 16.
        return size <= 4 ? 8 : size * 2;
    }
}
