/*
 * Converts text between JSON and YAML by reading it with Jackson into a generic tree, then writing
 * that tree with the other format's mapper.
 */
package ucd.pacc.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.IOException;

public class FileTypeConverter {

	/*
	 * Convert JSON string to Yaml string
	 */
	public static String jsonToYaml(String jsonString) throws IOException {
		ObjectMapper jsonMapper = new ObjectMapper();
		// Reading into Object gives plain maps, lists and scalars, so no schema is needed;
		// malformed input raises IOException.
		Object jsonData = jsonMapper.readValue(jsonString, Object.class);
		
		ObjectMapper yamlMapper = new ObjectMapper(new YAMLFactory());
		return yamlMapper.writeValueAsString(jsonData);
	}

	/*
	 * Convert Yaml to JSON string
	 */
	public static String yamlToJson(String yamlString) throws IOException {
		ObjectMapper yamlMapper = new ObjectMapper(new YAMLFactory());
		Object yamlData = yamlMapper.readValue(yamlString, Object.class);
		
		ObjectMapper jsonMapper = new ObjectMapper();
		return jsonMapper.writeValueAsString(yamlData);
	}
}
