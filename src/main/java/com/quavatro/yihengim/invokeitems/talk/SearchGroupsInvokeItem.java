/*
 * Searches chats by keyword one page at a time; the keyword is URL-encoded and the page size is
 * fixed at 12. GroupListSerializer builds the entities from the data array. Each entity's
 * join_status is then copied from the _exist field of the matching array element.
 */
package com.quavatro.yihengim.invokeitems.talk;

import com.pelvalor.android.entity.GroupTalkEntity;
import com.quavatro.yihengim.configuration.APIConfiguration;
import com.quavatro.yihengim.entities.HttpInvokeResult;
import com.quavatro.yihengim.invokeitems.BaseHttpInvokeItem;
import com.quavatro.yihengim.invokeitems.InvokeResultReader;
import com.quavatro.yihengim.serializations.GroupListSerializer;
import com.quavivia.android.http.utils.StringUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Finds groups by name, 12 a page (page from 1); join_status 1 = already a member. */
public class SearchGroupsInvokeItem extends BaseHttpInvokeItem {
	public SearchGroupsInvokeItem(String keyWord, int page) {
		SetUrl(APIConfiguration.getBaseUrl() + "Chat/Chat/searchChat?keyword=" + StringUtils.encodeParams(keyWord) + "&pageIndex=" + page + "&pageSize=12&" + APIConfiguration.getCustIdAndToken());
	}

	@Override
	protected Object DeserializeResult(String responseBody) {
		SearchGroupsInvokeItemResult result = new SearchGroupsInvokeItemResult();
		JSONObject json = InvokeResultReader.read(result, responseBody);
		JSONArray data = json == null ? null : json.optJSONArray("data");
		if (data != null) {
			result.groups = GroupListSerializer.deserializeGroups(data);
			// Entity i is paired with array element i, so this relies on the serializer producing
			// one entity per element, in the same order.
			for (int i = 0; i < data.length(); i++) {
				// optInt gives 0 when _exist is missing or is not a number.
				result.groups.get(i).join_status = data.optJSONObject(i).optInt("_exist");
			}
		}
		return result;
	}

	public class SearchGroupsInvokeItemResult extends HttpInvokeResult {
		public ArrayList<GroupTalkEntity> groups;
	}

	@Override
	public SearchGroupsInvokeItemResult getOutput() {
		return (SearchGroupsInvokeItemResult) GetResultObject();
	}
}
