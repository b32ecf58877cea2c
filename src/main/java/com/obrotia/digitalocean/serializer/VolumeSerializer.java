package com.obrotia.digitalocean.serializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.myjeeva.digitalocean.pojo.Volume;

import java.lang.reflect.Type;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes only the fields that are set. Description, region and snapshot id are checked by StringUtils.isNotBlank,
 * and size is checked for null. The region itself is checked for null first, so a volume
 * with no region leaves it out.
 */
public class VolumeSerializer implements JsonSerializer<Volume>{

	@Override
	public JsonElement serialize(Volume volume, Type typeOfSrc, JsonSerializationContext context) {
		
		JsonObject volumeJsonObj = new JsonObject();
		volumeJsonObj.addProperty("id", volume.getId());
		volumeJsonObj.addProperty("name", volume.getName());

		if (StringUtils.isNotBlank(volume.getDescription())) {
			volumeJsonObj.addProperty("description", volume.getDescription());
		}

		if (volume.getRegion() != null && StringUtils.isNotBlank(volume.getRegion().getSlug())) {
			volumeJsonObj.addProperty("region", volume.getRegion().getSlug());
		}

		if (StringUtils.isNotBlank(volume.getSnapshotId())) {
			volumeJsonObj.addProperty("snapshot_id", volume.getSnapshotId());
		}

		// Size goes out as "size_gigabytes", so the value is taken to be in gigabytes.
		if (volume.getSize() != null) {
			volumeJsonObj.addProperty("size_gigabytes", volume.getSize());
		}

		return volumeJsonObj;
	}

}
