package com.ls.artemis.customer.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Mail and SMS templates: a line without a {#tag}, such as a blank line, is not part of the template. */
public class TxtReaderUtilTest {

	@Test
	public void templatesWithBlankLines() throws Exception {
		File file = File.createTempFile("template", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "{#subject}激活\n\n{#body}验证码{0}\n\n{#end}谢谢\n".getBytes(StandardCharsets.UTF_8));
		assertEquals("激活", TxtReaderUtil.readEmailFile(file.getPath()).getSubject());
		assertEquals("验证码{0}", TxtReaderUtil.readMobileFile(file.getPath()).getBody());
	}
}
