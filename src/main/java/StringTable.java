/**
 * Holds the game's display text in two string arrays, all of it Chinese text with a space between
 * characters. Some entries join several parts with '|', and a few are runs of empty parts.
 */
public class StringTable {

    /**
     * Menu titles, settings labels, confirmation prompts, level names, story, about and help text,
     * and end-of-level messages, looked up by index.
     */
    public String[] uiLabels = {
        " ",
        "开 始 游 戏|高 分 榜|设 置|帮 助|关 于",
        "高 分 榜",
        "设  置", 
        "帮  助", 
        "关  于", 
        "声  音", 
        "振  动", 
        "语  言", 
        "重 置 游 戏", 
	"应 用 暂 停",
        "你 确 定 要 退 出 ?",
        "重 新 设 置 将 清 除 你 的 游 戏 记 录 和 高 分 榜 记 录 .||你 确 定 要 重 置 ?",
	"关 卡  1",
	"关 卡  2",
	"关 卡  3",
	"高 分 榜",
	"关 卡  1|关 卡  2|关 卡  3",
        "声 音|教 程",
        "那 个 戴 着 圆 顶 礼 帽 的 家 伙 真 的 知 道 怎 么 去 复 仇 ! 他 已 经 建 立 了 一 支 强 大 的 机 器 人 部 队 而 且 试 图 掌 控 世 界 , 并 且 重 新 掌 管 那 些 曾 经 嘲 弄 过 他 的 人 . 想 阻 止 他 不 太 容 易 , 但 是 记 住 你 必 须 不 断 前 进 !",
        "关 于 ||星 辰 - 未 来 小 子 |版 权 所 有|星 辰 文 化 授 权|青 石 科 技|中 国 地 区 独 家 发 行|w w w . s t a r - c n . e x a m p l e|客 服 电 话  ：5 5 5 - 0 1 0 - 0 1 0 0|客 服 邮 箱 ：h e l p @ q i n g s h i . e x a m p l e|发 送 D 到 5 5 5 5 体 验 更 多 精 彩 游 戏||出 版 :|星 辰 游 戏 部|w w w . s t a r . e x a m p l e ||开 发:|R e d f o x 团 队|w w w . r e d f o x . e x a m p l e||支 持 :|w i r e l e s s . s u p p o r t|@ s t a r . e x a m p l e||游 戏 版 本 : 1 . 0",
        "帮 助||用 方 向 键 移 动 你 的 飞 船 , 5 键 或 中 键 去 射 击 . 捡 起 武 器 球 去 更 换 武 器 ,  用 相 同 的 颜 色 去 射 击 防 护 .  不 同 颜 色 的 武 器 有 不 同 级 别 的 攻 击 力 . 你 的 得 分 在 左 上 角 , 尽 量 得 高 分 并 且 挽 救 世 界 !||方 向 键 ,  2  键 , 4  键 , 6  键 , 8  键 : 移 动 飞 船||方 向 键 , 2  键 , 8  键 : 滚 动 菜 单||5 键  : 射 击 / 翻 页 或 在 菜 单 里 选 择|| 左 软 键 :  在 游 戏 里 暂 停 菜 单 /返 回 , 返 回 前 页 或 在 菜 单 里 退 出 || 右 软 键 :   翻 页 或 在 菜 单 里 选 择",
        "在 他 自 己 的 游 戏 里 打 败 大 多 瑞 斯 .",
        "把 T 王 弄 到 侏 罗 纪 !",
        "在 他 毁 灭 人 类 前 摧 毁 这 个 邪 恶 的 世 界 !",
        "玩 的 好 !  你 成 功 的 解 开 了 下 一 关 !",
        "你 赢 了 这 场 游 戏 !",
        "加 载"
    };
    
    /**
     * Loading and tutorial prompts, win and fail messages, pause-menu items, confirmation dialogs
     * with yes and no parts, and the game-over screen.
     */
    public String[] tutorialTexts = {		
       "加 载",
       "用 相 同 颜 色 的 武 器 去 击 毁 任 意 9 个 防 护 网 得 到 更 多 的 分.  最 终 击 败 关 主 .",
       "欢 迎 来 到 未 来 !||捡 起 武 器 球 去 得 到 武 器 , 不 同 的 颜 色 代 表 不 同 的 武 器.",
       "好 ！|确 信 用 与 关 主 防 护 网 相 同 颜 色 的 武 器 .",
       "太 棒 了 !  现 在 击 毁 防 护 网 ， 去 摧 毁 关 主 !",
       "恭 喜 你 完 成 了 教 程 !",
       "教 程 失 败 !",
       "胜 利 !|你 打 败 了 关 主 !",
       "|你 得 到 了 高 分 !",
       "继 续|目 标|再 来 这 关|主 菜 单|声 音",
       "你 确 定 要 返 回 主 菜 单 ?||是|否",
       "你 确 定 要 重 来 这 一 关 ?||是|否",
       "游 戏 结 束||再 来 这 关|主 菜 单",
       "  击 中 !"
    };
    
}
