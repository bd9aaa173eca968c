package com.welrovel.android.memoryfamily;

import java.util.Arrays;
import java.util.Random;

/**
 * Fixed-capacity int list. -1 marks empty slots and is returned for "none", so -1 should not be
 * stored as a value.
 */
public class ShuffledIntList {
  // Random generator
  private final Random random = new Random();
  // List of integers
  private final int items[];
  // Size of the list (the list may not be full yet)
  private int size;
  // Cycle flag (add operation removes the first element if the list is full)
  private boolean cyclic = false;

  public ShuffledIntList(final int maximumSize) {
    items = new int[maximumSize];
    clear();
  }

  public ShuffledIntList(final int maximumSize, final boolean cycle) {
    items = new int[maximumSize];
    this.cyclic = cycle;
    clear();
  }

  /**
   * Wraps the given array without copying; size is the count of items before the first -1.
   */
  public ShuffledIntList(final int[] array, final boolean cycle) {
    // Constructor with an existing array
    this.size = 0;
    this.items = array;
    this.cyclic = cycle;
    // Compute size of this list
    while ((this.size < this.items.length) && (this.items[this.size] != -1)) this.size++;
  }

  /**
   * When the list is full and not cyclic, the value is dropped silently.
   */
  public void add(final int value) {
    // Add a value, if there is an empty place
    if (size < items.length) {
      // There is an empty place
      items[size++] = value;
    } else if (cyclic) {
      // It is full; if cycle is true, remove the first element and append the value
      removeFirst();
      items[size++] = value;
    }
  }

  public void addIfAbsent(final int value) {
    // Add a value, if this value does not exist already in the list
    if (!contains(value)) {
      // The value is missing, add it now if possible
      add(value);
    }
  }

  public boolean contains(final int value) {
    // Return true if the value exists in the list
    int i = 0;
    if (size > 0) {
      for (i = 0; i < size; i++) {
        if (items[i] == value) break;
      }
    }
    // Also false for an empty list, since i stays 0.
    return i < size;
  }

  public int getSize() {
    return size;
  }

  public int getRandom() {
    // Return a random value within the available values
    return getRandomUpTo(size);
  }

  /**
   * Picks from the first index items and returns -1 when the list is empty or index is 0 or less.
   */
  public int getRandomUpTo(int index) {
    // Return a random value within the values up to the selected index
    int value = -1;
    if (index > size) index = size;
    if (index > 0) {
      // Generate a random number between zero and index - 1 and return the element
      int rndIndex = random.nextInt(index);
      value = items[rndIndex];
    }
    return value;
  }

  /**
   * Returns the backing array itself, so changes made through it affect this list.
   */
  public int[] getItems() {
    return items;
  }

  public int get(final int index) {
    return (index < size) ? items[index] : -1;
  }

  /**
   * Removes only the first match and shifts the rest left.
   */
  public void remove(final int value) {
    // Identify and remove the item from the array list
    if (size > 0) {
      int index;
      for (index = 0; index < size; index++) {
        if (items[index] == value) break;
      }
      if (index < size) {
        size--;
        while (index < size) {
          items[index] = items[index + 1];
          index++;
        }
        items[size] = -1;
      }
    }
  }

  public int removeFirst() {
    // Remove the first element and return its value
    int value = items[0];
    if (size > 0) {
      // Remove the element
      size--;
      // Shifts the whole backing array, not just the used part.
      System.arraycopy(items, 1, items, 0, items.length - 1);
      items[size] = -1;
    }
    return value;
  }

  public void clear() {
    // Clear this list
    size = 0;
    Arrays.fill(items, -1);
  }

  public void set(final int index, final int value) {
    // Set the value of the item, if its index exists
    if (index < size) items[index] = value;
  }

  public void shuffle() {
    shufflePrefix(size);
  }

  /**
   * An empty list or a maxIndex below 1 is left as it is.
   * Swaps run maxIndex to 2 * maxIndex - 1 times (4 to 7 for maxIndex 4) and only within the first
   * maxIndex items.
   */
  public void shufflePrefix(int maxIndex) {
    // Shuffle the array by swapping two random elements for a random number of times
    if (maxIndex > size) maxIndex = size;
    // Generate a random number as amount of times to execute the shuffle
    int times = (maxIndex > 0) ? random.nextInt(maxIndex) + maxIndex : 0;
    while (times-- > 0) {
      // Generate two random numbers between zero and maxIndex - 1
      int indx1 = random.nextInt(maxIndex);
      int indx2 = random.nextInt(maxIndex);
      // Beware, with small arrays we can have indx1 = indx2
      int tmpItem = items[indx1];
      items[indx1] = items[indx2];
      items[indx2] = tmpItem;
    }
  }
}
