// Seed of the app's Parse backend (master key, re-runnable): one Event per region, ten Treasures
// for each of the three weeks, and a few Coupons per region and week.
const Parse = require('parse/node');

const serverURL = `http://localhost:${process.env.PARSE_PORT || 1337}/parse`;
Parse.initialize('luckydraw', undefined, process.env.PARSE_MASTER_KEY || 'luckydraw-master-key');
Parse.serverURL = serverURL;
const master = { useMasterKey: true };
const DAY = 24 * 3600 * 1000;
const REGIONS = ['cn', 'kr', 'tw'];

// [name_en, name_sc, name_tc, name_kr] for each week's ten treasures
const TREASURES = [
  [['Mask', '潜水镜', '潛水鏡', '마스크'], ['Snorkel', '呼吸管', '呼吸管', '스노클'], ['Fins', '脚蹼', '蛙鞋', '오리발'],
    ['Wetsuit', '潜水衣', '潛水衣', '잠수복'], ['Air tank', '氧气瓶', '氧氣瓶', '공기통'], ['Shell', '贝壳', '貝殼', '조개'],
    ['Starfish', '海星', '海星', '불가사리'], ['Pearl', '珍珠', '珍珠', '진주'], ['Coral', '珊瑚', '珊瑚', '산호'],
    ['Compass', '指南针', '指南針', '나침반']],
  [['Binoculars', '望远镜', '望遠鏡', '쌍안경'], ['Hat', '帽子', '帽子', '모자'], ['Map', '地图', '地圖', '지도'],
    ['Camera', '相机', '相機', '카메라'], ['Jeep key', '吉普车钥匙', '吉普車鑰匙', '지프 열쇠'], ['Water bottle', '水壶', '水壺', '물병'],
    ['Boots', '靴子', '靴子', '부츠'], ['Tent', '帐篷', '帳篷', '텐트'], ['Lantern', '提灯', '提燈', '랜턴'],
    ['Feather', '羽毛', '羽毛', '깃털']],
  [['Skis', '滑雪板', '滑雪板', '스키'], ['Poles', '滑雪杖', '滑雪杖', '스키 폴'], ['Goggles', '护目镜', '護目鏡', '고글'],
    ['Helmet', '头盔', '頭盔', '헬멧'], ['Gloves', '手套', '手套', '장갑'], ['Scarf', '围巾', '圍巾', '목도리'],
    ['Snowboard', '单板', '單板', '스노보드'], ['Thermos', '保温瓶', '保溫瓶', '보온병'], ['Ski boots', '滑雪靴', '滑雪靴', '스키 부츠'],
    ['Lift pass', '缆车票', '纜車票', '리프트권']],
];
const COUPONS_PER_REGION_AND_WEEK = 5;

function publicRead() {
  const acl = new Parse.ACL();
  acl.setPublicReadAccess(true);
  return acl;
}

async function upsert(className, match, fields, acl) {
  const query = new Parse.Query(className);
  Object.entries(match).forEach(([key, value]) => query.equalTo(key, value));
  const object = (await query.first(master)) || new Parse.Object(className);
  object.set({ ...match, ...fields });
  if (acl) object.setACL(acl);
  return object.save(null, master);
}

async function seed() {
  const start = new Date(Date.now() - 8 * DAY);
  const end = new Date(start.getTime() + 21 * DAY);
  for (const region of REGIONS) {
    await upsert('Event', { region, eventName: 'android' },
      { startDate: start, endDate: end, isPrizeDrawn1: true, isPrizeDrawn2: false, isPrizeDrawn3: false }, publicRead());
  }
  for (let week = 0; week < TREASURES.length; week++) {
    for (let index = 1; index <= 10; index++) {
      const [en, sc, tc, kr] = TREASURES[week][index - 1];
      await upsert('Treasure', { week, index }, {
        activeImagePath: `treasure_w${week}_${index}_active`,
        inactiveImagePath: `treasure_w${week}_${index}_inactive`,
        name_en: en, name_sc: sc, name_tc: tc, name_kr: kr,
      }, publicRead());
    }
  }
  // Tops each region and week up to a few unclaimed coupons, with new codes after the existing ones.
  for (const region of REGIONS) {
    for (let week = 1; week <= 3; week++) {
      const all = new Parse.Query('Coupon').equalTo('region', region).equalTo('week', week);
      const unclaimed = await new Parse.Query('Coupon').equalTo('region', region).equalTo('week', week)
        .doesNotExist('owner').count(master);
      let number = await all.count(master);
      for (let n = unclaimed; n < COUPONS_PER_REGION_AND_WEEK; n++) {
        number++;
        const coupon = new Parse.Object('Coupon');
        coupon.set({ region, week, uniqueCode: `${region.toUpperCase()}${week}-${String(number).padStart(4, '0')}` });
        coupon.setACL(new Parse.ACL());
        await coupon.save(null, master);
      }
    }
  }
  console.log(`seeded ${serverURL}: events from ${start.toISOString()} to ${end.toISOString()}`);
}

seed().catch((error) => {
  console.error(error);
  process.exit(1);
});
