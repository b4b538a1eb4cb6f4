package jp.co.cymevan.spoonpetatsume;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cymevan.engine.surface.AsyncLoader;

/**
 * Reads an entry of a data file (evt00_data.evt: UTF-8 text) into the scene's tables. An entry is
 * the lines after its "[ENTRY_xx]" header up to the next header; each line is one record, its
 * fields split by "|" and lists by ",", its first field naming the record: pet, goods, kind, shop,
 * takara or row. Lines starting with "#" are comments. process reads one record per call.
 */
public final class DataLoader extends AsyncLoader {
	private final GameScene scene;
	/** Text colours, as the scene's textColors. */
	public int[] textColors;
	private final ArrayList<String> records = new ArrayList<String>();
	private int next;
	private int shopCount;

	public DataLoader(GameScene scene) {
		super(1);
		this.scene = scene;
		scene.petSpecies = new String[150];
		scene.petCodes = new String[150];
		scene.slotBonus = new short[150];
		scene.kindBonus = new int[200];
		scene.animNames = new String[200][];
		scene.animIndexes = new int[200][];
		// Every help and advice group starts empty; its rows end at the first negative index.
		for (int[] row : scene.helpRowKinds) row[0] = -1;
	}

	public void setIconIds(int len, int[] ids) {
		this.textColors = Arrays.copyOf(ids, len);
	}

	@Override
	public void request(String name, String entry) {
		String[] lines = new String(scene.imageManager.loadResource(name), StandardCharsets.UTF_8).split("\r?\n");
		int i = Arrays.asList(lines).indexOf("[" + entry + "]");
		records.clear();
		next = 0;
		while (i >= 0 && ++i < lines.length && !lines[i].startsWith("[")) {
			if (!lines[i].isEmpty() && !lines[i].startsWith("#")) records.add(lines[i]);
		}
		int shops = 0;
		for (String r : records) if (r.startsWith("shop|")) shops++;
		if (shops > 0) {
			scene.shopItemIds = new int[shops];
			scene.shopItemAmounts = new int[shops];
			scene.shopUsesGold = new boolean[shops];
			scene.shopPrices = new int[shops];
			scene.shopUnlockLevels = new int[shops];
			shopCount = 0;
		}
		pending[0] = !records.isEmpty();
	}

	@Override
	public void process() {
		if (!pending[0]) return;
		String[] f = records.get(next++).split("\\|");
		switch (f[0]) {
		case "pet": {
			// pet|id|name|species|code|gift pet (1)|treasure|gift bonus|appear rates of the 8 periods|seat kind:weight,...
			int id = Integer.parseInt(f[1]);
			scene.active[id] = true;
			scene.petNames[id] = f[2];
			scene.petSpecies[id] = f[3];
			scene.petCodes[id] = f[4];
			scene.petIds[id] = Short.parseShort(f[5]);
			scene.presentIds[id] = Short.parseShort(f[6]);
			scene.slotBonus[id] = Short.parseShort(f[7]);
			String[] rates = f[8].split(",");
			for (int k = 0; k < rates.length; k++) scene.appearRates[id][k] = Short.parseShort(rates[k]);
			for (String w : f[9].split(",")) {
				int kind = Integer.parseInt(w.split(":")[0]);
				scene.petGoodsWeights[id][kind] = Short.parseShort(w.split(":")[1]);
				scene.goodsWeightTotals[kind] += scene.petGoodsWeights[id][kind];
			}
			break;
		}
		case "goods": {
			// goods|id|name|icon|size flag|shop text|notebook text|image|3 animations|seat kinds
			int id = Integer.parseInt(f[1]);
			scene.pathNames[id] = f[2];
			scene.goodsIconNames[id] = f[3];
			scene.itemFlags[id] = Byte.parseByte(f[4]);
			// The foods but the plain one (0) are counted: bought by the ten, used up in the bowls.
			scene.unlocked[id] = id > 0 && id < 8;
			scene.itemTexts[id][0] = f[5];
			scene.itemTexts[id][1] = f[6];
			scene.goodsImageNames[id] = f[7];
			scene.goodsAnimNames[id] = f[8].split(",");
			String[] seats = f[9].split(",");
			scene.animCounts[id] = seats.length;
			for (int s = 0; s < seats.length; s++) scene.damageGrid[id][s] = Integer.parseInt(seats[s]);
			scene.goodsIdList[scene.shopItemCount++] = id;
			break;
		}
		case "kind": {
			// kind|id|appear rate|gift rate %|pet animation:index,... (the poses)
			int id = Integer.parseInt(f[1]);
			scene.baseAppearRates[id] = Integer.parseInt(f[2]);
			scene.kindBonus[id] = Integer.parseInt(f[3]);
			String[] poses = f[4].split(",");
			scene.animCounts[id] = poses.length;
			scene.animNames[id] = new String[poses.length];
			scene.animIndexes[id] = new int[poses.length];
			for (int p = 0; p < poses.length; p++) {
				scene.animNames[id][p] = poses[p].split(":")[0];
				scene.animIndexes[id][p] = Integer.parseInt(poses[p].split(":")[1]);
			}
			break;
		}
		case "shop": {
			// shop|goods id|amount|gold (1) or silver (0)|price|unlock level
			int i = shopCount++;
			scene.shopItemIds[i] = Integer.parseInt(f[1]);
			scene.shopItemAmounts[i] = Integer.parseInt(f[2]);
			scene.shopUsesGold[i] = f[3].equals("1");
			scene.shopPrices[i] = Integer.parseInt(f[4]);
			scene.shopUnlockLevels[i] = Integer.parseInt(f[5]);
			break;
		}
		case "takara": {
			// takara|id|name|text|image|image set|animation set|pet
			int id = Integer.parseInt(f[1]);
			scene.treasureTitles[id] = f[2];
			scene.treasureDescriptions[id] = f[3];
			scene.treasureImageNames[id] = f[4];
			scene.treasureImageSets[id] = Integer.parseInt(f[5]);
			scene.treasureAnimSets[id] = Integer.parseInt(f[6]);
			scene.animeIds[id] = id;
			scene.treasurePetIds[id] = Integer.parseInt(f[7]);
			// The dress-up list has a "none" entry before the treasures.
			scene.listItemCount = ++scene.takaraCount + 1;
			break;
		}
		case "row": {
			// row|group|text (0) or image (1)|height|centred (1)|text or image name
			int g = Integer.parseInt(f[1]);
			int j = 0;
			while (scene.helpRowKinds[g][j] >= 0) j++;
			scene.helpRowKinds[g][j] = Integer.parseInt(f[2]);
			scene.helpRowKinds[g][j + 1] = -1;
			scene.cellValues[g][j] = Integer.parseInt(f[3]);
			scene.helpRowCentered[g][j] = f[4].equals("1");
			if (f[2].equals("0")) scene.helpRowTexts[g][j] = f[5];
			else scene.helpRowImages[g][j] = f[5];
			scene.cellCounts[g] += scene.cellValues[g][j];
			break;
		}
		}
		pending[0] = next < records.size();
	}
}
