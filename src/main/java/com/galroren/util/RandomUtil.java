/*
 * Generates random data: letters, words, filler sentences, shuffled text, strings from chosen
 * character classes, UUIDs, numbers, dates and picks from lists or arrays. Most operations come in
 * two forms: a convenience form that passes the class-wide sharedRandom, and a form taking the
 * caller's Random, which holds the logic. Passing a Random built with a fixed seed makes the
 * output repeatable. Composite builders call the simpler methods with the same Random, so one
 * generator drives the whole result. The two vocabulary-based sentence builders share one fixed
 * word list and differ only in how many entries they pick.
 */
package com.galroren.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public final class RandomUtil {
	
	private RandomUtil() {
		// blank
	}
	
	/**
	 * Seeded once from the clock when the class loads and used by the convenience overloads, so
	 * their output differs between runs and cannot be reproduced.
	 */
	static final Random sharedRandom;
	
	static {
		sharedRandom = new Random(System.currentTimeMillis());
	}
	
	/**
	 * A fresh Random seeded with the argument makes the word depend only on the seed, so the same
	 * long always gives the same word.
	 */
	public static String randomWordFromLong(long seed) {
		return randomWord(new Random(seed));
	}
	
	public static String randomWordFromInt(int seed) {
		return randomWord(new Random(seed));
	}
	
	public static String randomSentence(String sentence) {
		return randomSentence(sentence, sharedRandom);
	}
	
	public static String randomSentence(int minWordsTotal) {
		return randomSentence(minWordsTotal, sharedRandom);
	}
	
	public static String randomSentence() {
		return randomSentence(sharedRandom);
	}
	
	public static String randomWord(int numberOfCharacters) {
		return randomWord(numberOfCharacters, sharedRandom);
	}
	
	public static String randomWord() {
		return randomWord(sharedRandom);
	}
	
	public static String randomTransform(String sentence) {
		return randomTransform(sentence, sharedRandom);
	}
	
	public static String randomUppercaseLetter() {
		return randomUppercaseLetter(sharedRandom);
	}
	
	public static String randomLowercaseLetter() {
		return randomLowercaseLetter(sharedRandom);
	}
	
	public static String randomStateAbbreviation() {
		return randomStateAbbreviation(sharedRandom);
	}
	
	public static UUID randomUuid() {
		return randomUuid(sharedRandom);
	}
	
	public static List<String> randomUuidList(int count) {
		return randomUuidList(count, sharedRandom);
	}
	
	public static List<String> randomWordList(int minWords, int maxWords) {
		return randomWordList(sharedRandom, minWords, maxWords);
	}
	
	public static List<String> randomWordList() {
		return randomWordList(sharedRandom);
	}
	
	public static List<Long> randomLongList(int count) {
		return randomLongList(count, sharedRandom);
	}
	
	public static <T> T randomSelection(List<T> options) {
		return randomSelection(options, sharedRandom);
	}
	
	public static <T> T randomSelection(Collection<T> options) {
		// The copy gives the collection an index order to pick from; an empty collection reaches
		// nextInt(0), which throws IllegalArgumentException.
		return randomSelection(new ArrayList<T>(options), sharedRandom);
	}
	
	public static <T> T randomSelection(T[] options) {
		return randomSelection(options, sharedRandom);
	}
	
	public static byte[] randomByteArray(int length) {
		return randomByteArray(length, sharedRandom);
	}
	
	public static long randomLong(long bound) {
		return randomLong(bound, sharedRandom);
	}
	
	public static int randomInt(int bound) {
		return randomInt(bound, sharedRandom);
	}
	
	public static long randomLong() {
		return randomLong(sharedRandom);
	}
	
	public static int randomInt() {
		return randomInt(sharedRandom);
	}
	
	public static byte randomByte() {
		return randomByte(sharedRandom);
	}
	
	public static float randomFloat(float lower, float higher) {
		return randomFloat(sharedRandom, lower, higher);
	}
	
	public static float randomFloat() {
		return randomFloat(sharedRandom);
	}
	
	public static boolean randomBoolean(double probability) {
		return randomBoolean(probability, sharedRandom);
	}
	
	/**
	 * Characters in usingCharacters act as switches: 'a' adds lowercase letters, 'A' uppercase
	 * letters, '0' digits and '!' punctuation to the pool, so "a0" draws from 36 characters. Other
	 * characters are ignored. A length of 0 returns an empty string, while an empty pool with a
	 * positive length makes nextInt(0) throw.
	 */
	public static String randomString(int length, String usingCharacters, Random random) {
		String s = "";
		if (usingCharacters.indexOf('a') > -1) {
			s += "abcdefghijklmnopqrstuvwxyz";
		}
			
		if (usingCharacters.indexOf('A') > -1) {
			s += "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		}
		
		if (usingCharacters.indexOf('0') > -1) {
			s += "0123456789";
		}
		
		if (usingCharacters.indexOf('!') > -1) {
			s += "~`!@#$%^&*()_+-={}[]:\";\\'<>?,./|\\\\";
		}
		
		String randomizedString = "";
		for (int i = 0; i < length; i++) {
			// Each position is an independent pick by random index into the pool.
			randomizedString += s.charAt(randomInt(s.length(), random));
		}
		
		return randomizedString;
	}
	
	public static String randomString(int length, String usingCharacters) {
		return randomString(length, usingCharacters, sharedRandom);
	}
	
	/**
	 * Surrounds the trimmed sentence with 1 to 3 vocabulary entries before it and 1 to 4 after it,
	 * separated by single spaces, with none at either end.
	 */
	public static String randomSentence(String sentence, Random random) {
		String[] words = { "then", "when", "how", "who", "orange", "cellar door", "cheese", "pizza", "sky", "blue", "fountain", "gorilla", "duck", "watermelon", "giraffe", "hip hop anonymous" };
		
		sentence = sentence.trim();
		
		StringBuilder builder = new StringBuilder(100);
		
		// randomInt(3) yields 0..2, so 1 to 3 leading entries, each followed by a space.
		int wordsBefore = randomInt(3, random) + 1;
		
		for (int i = 0; i < wordsBefore; i++) {
			builder.append(words[randomInt(words.length, random)]);
			builder.append(" ");
		}
		
		builder.append(sentence);
		builder.append(" ");
		
		// This gives 0..3; the loop runs one extra time and adds a space only between entries, so
		// 1 to 4 trailing entries and no trailing space.
		int wordsAfter = RandomUtil.randomInt(4, random);
		for (int i = 0; i < wordsAfter + 1; i++) {
			builder.append(words[randomInt(words.length, random)]);
			
			if (i < wordsAfter) {
				builder.append(" ");
			}
		}
		
		return builder.toString();
	}
	
	/**
	 * Picks exactly minWordsTotal vocabulary entries; some entries contain spaces, so the result
	 * can hold more words than requested but never fewer. Zero gives an empty string.
	 */
	public static String randomSentence(int minWordsTotal, Random random) {
		String[] words = { "then", "when", "how", "who", "orange", "cellar door", "cheese", "pizza", "sky", "blue", "fountain", "gorilla", "duck", "watermelon", "giraffe", "hip hop anonymous" };
		
		StringBuilder builder = new StringBuilder(minWordsTotal * 15);
		
		for (int i = 0; i < minWordsTotal; i++) {
			builder.append(words[randomInt(words.length, random)]);
			
			if (i < minWordsTotal - 1) {
				builder.append(" ");
			}
		}
		
		return builder.toString();
	}
	
	public static String randomSentence(Random random) {
		// 5 plus 0..6 gives 5 to 11 entries.
		return randomSentence(5 + randomInt(7, random), random);
	}
	
	public static String randomWord(int numberOfCharacters, Random random) {
		StringBuilder builder = new StringBuilder(numberOfCharacters);
		for (int i = 0; i < numberOfCharacters; i++) {
			builder.append(randomLowercaseLetter(random));
		}
		
		return builder.toString();
	}
	
	public static String randomWord(Random random) {
		// 4 plus 0..6 gives 4 to 10 lowercase letters.
		return randomWord(4 + randomInt(7, random), random);
	}
	
	/**
	 * Shuffles the whitespace-separated words by repeatedly removing one at a random index and
	 * joining them with single spaces. It then gives each letter a 49 in 100 chance of flipping
	 * case.
	 */
	public static String randomTransform(String sentence, Random random) {
		// Leading whitespace makes split return an empty first token, which is shuffled in like a
		// word and adds an extra space.
		ArrayList<String> words = new ArrayList<String>(Arrays.asList(sentence.split("\\s+")));
		StringBuilder sb = new StringBuilder(sentence.length());
		
		while (!words.isEmpty()) {
			sb.append(words.remove(randomInt(words.size(), random)));

			if (words.size() > 0) {
				sb.append(" ");
			}
		}
		
		for (int i = 0; i < sb.length(); i++) {
			int d = randomInt(100, random);
			// d is 0..99, so 49 of the 100 values (51..99) lead to a flip.
			if (d > 50) {
				// The shift of 32 pairs the ASCII cases, for example 'A' (65) with 'a' (97).
				int type = Character.getType(sb.charAt(i));
				// The insert followed by the delete replaces the character in place and keeps the
				// length, so i stays aligned.
				if (type == Character.UPPERCASE_LETTER) {
					// uppercase letter to lowercase
					sb.insert(i, (char) (sb.charAt(i) + 32));
					sb.deleteCharAt(i + 1);
				} else if (type == Character.LOWERCASE_LETTER) {
					// lowercase letter to uppercase
					sb.insert(i, (char) (sb.charAt(i) - 32));
					sb.deleteCharAt(i + 1);
				}
			}
		}
		
		return sb.toString();
	}
	
	public static String randomUppercaseLetter(Random random) {
		// 65 plus 0..25 covers 'A' to 'Z'.
		char[] c = { (char) (65 + random.nextInt(26)) };
		return new String(c);
	}
	
	public static String randomLowercaseLetter(Random random) {
		// 97 plus 0..25 covers 'a' to 'z'.
		char[] c = { (char) (97 + random.nextInt(26)) };
		return new String(c);
	}
	
	public static String randomStateAbbreviation(Random random) {
		// Copied into a list so an element can be picked by index.
		List<String> abbreviations = new ArrayList<String>(StateUtil.getAbbreviations());
		
		return abbreviations.get(randomInt(abbreviations.size(), random));
	}
	
	public static UUID randomUuid(Random random) {
		// Hashes 16 random bytes into a name-based (version 3) UUID, so a seeded Random yields
		// repeatable UUIDs.
		return UUID.nameUUIDFromBytes(randomByteArray(16, random));
	}
	
	public static List<String> randomUuidList(int count, Random random) {
		List<String> uuids = new ArrayList<String>();
		
		for (int i = 0; i < count; i++) {
			uuids.add(randomUuid(random).toString());
		}
		
		return uuids;
	}
	
	public static List<String> randomWordList(Random random, int minWords, int maxWords) {
		// The bound of randomInt is exclusive, so count falls in [minWords, maxWords): the
		// defaults 3 and 18 give 3 to 17 words. Equal bounds reach nextInt(0) and throw. Bounds
		// one apart always give minWords.
		int count = minWords + randomInt(maxWords - minWords, random);
		
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			words.add(randomWord(random));
		}
		
		return words;
	}
	
	@SuppressWarnings("boxing")
	public static List<String> randomWordList(Random random) {
		return randomWordList(random, 3, 18);
	}
	
	public static List<Long> randomLongList(int count, Random random) {
		List<Long> values = new ArrayList<Long>();
		
		for (int i = 0; i < count; i++) {
			// Values come from randomInt, so each one lies within the int range even though it is
			// stored as a Long.
			values.add(Long.valueOf(randomInt(random)));
		}
		
		return values;
	}
	
	public static <T> T randomSelection(Collection<T> options, Random random) {
		return randomSelection(new ArrayList<T>(options), random);
	}
	
	public static <T> T randomSelection(List<T> options, Random random) {
		return options.get(randomInt(options.size(), random));
	}
	
	public static <T> T randomSelection(T[] options, Random random) {
		return options[randomInt(options.length, random)];
	}
	
	public static byte[] randomByteArray(int length, Random random) {
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = randomByte(random);
		}
		
		return bytes;
	}
	
	// uniform value in [0, bound), rejecting samples that would bias the modulo
	public static long randomLong(long bound, Random random) {
		// Returning early without touching random keeps a seeded sequence from advancing when the
		// bound allows only one outcome.
		if (bound == 1) {
			return 0;
		}
		
	    long bits, val;
	    // bound must be positive, since 0 makes the modulo throw ArithmeticException. The loop
	    // retries when bits falls in the last partial block of bound-sized ranges. There, bits -
	    // val + (bound - 1) overflows past Long.MAX_VALUE and turns negative, and keeping such
	    // samples would favour small remainders.
	    do {
	        // Shifting left and then unsigned right clears the sign bit, which leaves bits in
	        // 0..2^63-1.
	        bits = (random.nextLong() << 1) >>> 1;
	        val = bits % bound;
	    }
	    while (bits - val + (bound-1) < 0);
	    
	    return val;
	}
	
	public static int randomInt(int bound, Random random) {
		// As in randomLong, bound 1 returns 0 without advancing random, so a seeded sequence
		// differs from one made with plain nextInt(1) calls.
		if (bound == 1) {
			return 0;
		}
		
		return random.nextInt(bound);
	}
	
	public static long randomLong(Random random) {
		return random.nextLong();
	}
	
	public static int randomInt(Random random) {
		return random.nextInt();
	}
	
	public static byte randomByte(Random random) {
		byte[] b = new byte[1];
		// nextBytes fills the one-element array with a single random byte.
		random.nextBytes(b);
		
		return b[0];
	}
	
	public static float randomFloat(Random random, float lower, float higher) {
		// Maps nextFloat's [0,1) linearly onto the range; for example, lower 2 and higher 4 with a
		// draw of 0.5 give 3.
		return lower + (higher - lower) * random.nextFloat();
	}
	
	public static float randomFloat(Random random) {
		return random.nextFloat();
	}
	
	public static boolean randomBoolean(double probability, Random random) {
		// Scales probability to a count out of 100,000,000: 0.25 gives 25,000,000, which is true
		// for about a quarter of draws. Values at or above 1 always give true, and values at or
		// below 0 never do.
		return randomInt((int)1E8, random) < (int) (probability * 1E8);
	}
	
	public static Date randomDate(Date lower, Date upper) {
		// upper must be after lower: the span is the exclusive bound for randomLong, so the result
		// lies in [lower, upper), and equal dates make the modulo throw.
		long durationMillis = (upper.getTime() - lower.getTime());
    	long randomMillis =  randomLong(durationMillis);
    	
    	return new Date(lower.getTime() + randomMillis);
	}
}
