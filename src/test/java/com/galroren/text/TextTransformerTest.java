package com.galroren.text;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class TextTransformerTest {

	@Test
	public void eachTransformer() {
		assertEquals("hello-world", new UrlIdTextTransformer().transform("  Hello, World! "));
		assertEquals("Why", new WhitespacePunctuationCleaner().transform(" Why?!. "));
		assertEquals("a", new WhitespaceQuoteRemover().transform(" \" a \" "));
		assertEquals("Well-Known Fact", new WordCapitalizingTextTransformer().transform("well-known fact"));
		assertEquals("abc", new LowercaseTextTransformer().transform("AbC"));
		assertEquals(String.valueOf("x".hashCode()), new HashCodeTextTransformer().transform("x"));
		assertEquals("same", new UnchangingTextTransformer().transform("same"));

		CharacterTranslatingTextTransformer translator = new CharacterTranslatingTextTransformer();
		translator.setTranslationMap(Collections.singletonMap('a', '4'));
		assertEquals("b4n4n4", translator.transform("banana"));

		Map<String, String> replacements = new LinkedHashMap<String, String>();
		replacements.put("a", "b");
		replacements.put("b", "c");
		StringReplacingTextTransformer replacer = new StringReplacingTextTransformer();
		replacer.setStringsToReplace(replacements);
		assertEquals("cc.", replacer.transform("ab."));
	}

	@Test
	public void delegatingTransformerChainsInOrder() {
		DelegatingTextTransformer chain = new DelegatingTextTransformer();
		chain.setTextTransformers(Arrays.<TextTransformer>asList(new WhitespaceQuoteRemover(), new UrlIdTextTransformer()));
		assertEquals("two-words", chain.transform(" \"Two Words\" "));

		chain.setTextTransformers(Collections.<TextTransformer>emptyList());
		assertEquals(" x ", chain.transform(" x "));
	}
}
